/*
 * Holds one category's metadata from the server list, plus the channel list that a loader thread
 * fills in. The type picks the loader: "net" reads from the network and "custom" reads a local
 * file. Each loader counts the shared latch down when it finishes.
 */
package com.ixrevex.maxtv2;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class Category {
	private int index = 0;
	private String name = null;
	String url = null;
	int channelBase = 0;
    private String type = null;
    ArrayList<Channel> channelList = null;
	
	Category(int currIndex, String currType, int currBase, String currName, String currUrl){
		index = currIndex;
		name = currName;
		url = currUrl;
		channelBase = currBase;
		type = currType;
	}
	
	public String getName(){
		return name;
	}
	
	public void loadNetChannels(CountDownLatch readThreadControl){
		new NetChannelLoader(this, readThreadControl).start();
	}
	
	public String getType(){
		return type; 
	}
	
	public void loadLocalChannels(CountDownLatch readThreadControl){
		new LocalChannelLoader(this, readThreadControl).start();
	}
	
	public ArrayList<Channel> getChannelList(){
		return channelList;
	}
	
	/**
	 * Returns 0 until a loader has set the list.
	 */
	public int getChannelCount(){
		if(channelList == null){
			Log.e("tag", "size ChannelList == null");
			return 0;	
		}else{
			return channelList.size();
		}
    }
	
	public void initChannelList(){
	    channelList = new ArrayList<Channel>();
	}
	
	public void resetChannelList(){
	    channelList = new ArrayList<Channel>();
	}
}
