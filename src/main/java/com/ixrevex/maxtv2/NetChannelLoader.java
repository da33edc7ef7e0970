/*
 * Loads one category's channels from the network on a separate thread, retrying, then counts the
 * shared latch down once the attempts end or when the url is null.
 */
package com.ixrevex.maxtv2;

import android.util.Log;

import java.util.concurrent.CountDownLatch;

class NetChannelLoader extends Thread{
	
	final Category category;
    private final CountDownLatch readThreadControl;
	
	NetChannelLoader(Category category, CountDownLatch readThreadControl){
		super();
		this.category = category;
		this.readThreadControl = readThreadControl;
	}
 
	public void run(){			    
	    if(category.url != null){
			// Makes up to three loads, each of which tries up to three connections. A null result
			// (a failed read) or an empty list triggers another try, and the last result stays in
			// channelList even if null or empty.
			for(int retryCount = 0; retryCount < 3; retryCount++){
			    category.channelList = new ChannelListReader().loadChannelsFromNet(category.url, category.channelBase);
				if(category.channelList == null){
					Log.w("tag", "initNetChannel ChannelList == null, try again");
					continue;
				}else if(category.channelList.size() > 0){
					Log.w("tag", "initNetChannel ChannelList.size() > 0");
					break;
				}else if(category.channelList.size() == 0){
					Log.w("tag", "initNetChannel ChannelList.size() == 0, try again");
					continue;
				}
			}
			readThreadControl.countDown();
		}else{
			Log.e("tag", "initNetChannel CategoryURL == null");
			readThreadControl.countDown();
		}	
	}
}
