/*
 * Holds the server entries that loadServers fills, three items with the same URL, and returns a
 * URL by index. loadServers must be called first, because servers is null until then.
 */
package com.ixrevex.maxtv2;

import android.util.Log;

import java.util.ArrayList;

public class ServerList {

	private static int serverCounter = 0;

	private ArrayList servers = null;

	/**
	 * Precondition: num below getServerCount(). A larger index logs an error and the second get
	 * then throws IndexOutOfBoundsException.
	 */
	public String getServerUrl(int num) {
		if (num < servers.size()) {
			return ((ServerItem) servers.get(num)).getUrl();
		}
		Log.e("tag", "ServerList getItem out of bounds!");
		return ((ServerItem) servers.get(num)).getUrl();
	}

	public void loadServers(){
  	
		servers = new ArrayList();
	    
	    servers.add(new ServerItem(1, "westdigital", "http://down.vendor.example/upload/maxTV/max3list_novendor.txt"));
	    servers.add(new ServerItem(2, "westdigital", "http://down.vendor.example/upload/maxTV/max3list_novendor.txt"));
	    servers.add(new ServerItem(3, "westdigital", "http://down.vendor.example/upload/maxTV/max3list_novendor.txt"));
	
	}
    
 
	public int getServerCount()
	{
		return servers.size();
	}

}
