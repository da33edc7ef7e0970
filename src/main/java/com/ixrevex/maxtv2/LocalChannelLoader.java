/*
 * Loads one category's channels from the file at its url on a separate thread, counting the shared
 * latch down both when the url is null and after loading.
 */
package com.ixrevex.maxtv2;

import android.util.Log;

import java.util.concurrent.CountDownLatch;

class LocalChannelLoader extends Thread{
    
	final Category category;
    private final CountDownLatch readThreadControl;
	
	LocalChannelLoader(Category category, CountDownLatch readThreadControl){
		super();
		this.category = category;
		this.readThreadControl = readThreadControl;
	}
 
	public void run(){			    
	    if(category.url == null){
			Log.e("tag", "initLocalChannel CategoryURL == null");
			readThreadControl.countDown();
			return;
		}else{
		    category.channelList = new ChannelListReader().loadChannelsFromFile(category.url, category.channelBase);
			readThreadControl.countDown();
		}
	}
}
