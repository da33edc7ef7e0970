/*
 * Parses channel lists of GBK lines in the form name,url, from a local file or an HTTP URL.
 * Consecutive lines with the same name become one Channel holding all their URLs, and channels are
 * numbered upward from channelBase. Both methods start with a null placeholder entry and remove it
 * once reading ends.
 */
package com.ixrevex.maxtv2;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ChannelListReader {

	BufferedReader reader = null;
	
	public ArrayList loadChannelsFromFile(String fileUrl, int channelBase){

		ArrayList ChannelList = new ArrayList();
		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileUrl), "GBK"));

			if (reader != null) {
				String currChannelName = null;
				String data;
				String[] strs = null;
				int index = channelBase;
				
				Channel channel = null;

				while (true) {

					data = reader.readLine();

					if (data == null) {
						// At end of input the channel still being built is added; for an empty
						// file this is the null that the final removal takes away, giving an empty
						// list.
						ChannelList.add(channel);
						break;
					} else {
						strs = data.split(",");
					}

					// Lines with any other number of comma-separated fields are skipped.
					if (strs.length != 2) {
						continue;
					}

					if (strs[0] == null || strs[1] == null) {
						continue;
					}

					// With base 100 and the lines "A,u1", "A,u2", "B,u3", A gets number "100" with
					// two URLs and B gets "101" with one. Only adjacent lines merge, so a name
					// that reappears later becomes a second channel with the next number.
					if (!strs[0].equals(currChannelName)){
						// On the first accepted line this adds the initial null, which is the
						// placeholder removed after reading.
						ChannelList.add(channel);
						channel = new Channel();
						channel.setNumber(Integer.toString(index++));
						channel.setName(strs[0]);
					}
					
					channel.addUrl(strs[1]);
					
					currChannelName = strs[0];

				}
			} else {
				Log.e("tag", "TV list not found!");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e("tag", "UnsupportedEncodingException");
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("tag", "FileNotFoundException");
			
		} catch (IOException e) {
			e.printStackTrace();
			
		} finally{
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// drop the null placeholder added before the first channel
		if (ChannelList.size() > 0) {
			ChannelList.remove(0);
		}

		Log.i("tag", "ChannelList.size():" + ChannelList.size());
		
        return ChannelList;
	}
	
	/**
	 * Tries up to three connections with 3-second connect and read timeouts, then parses like
	 * loadChannelsFromFile, except that a URL may contain commas. Returns an empty list if no
	 * connection succeeds and null if reading fails partway.
	 */
	public ArrayList loadChannelsFromNet(String url, int channelBase){

		ArrayList ChannelList = new ArrayList();
		BufferedReader reader = null;
		int index = channelBase;
		for(int retryCount = 0; retryCount < 3; retryCount++){
			Log.i("tag", "readChannelfrmNet channelbase: " + channelBase + "    retry: " + retryCount);
			URL netappurl;
			try {
				netappurl = new URL(url);
				HttpURLConnection con = (HttpURLConnection) netappurl.openConnection();
				con.setConnectTimeout(3000);
				con.setReadTimeout(3000);
				con.connect();
				InputStream is = con.getInputStream();
				if (is != null) {
					reader = new BufferedReader(new InputStreamReader(is, "GBK"));
				} else {
					Log.i("tag", "readChannelfrmNet inputStream == null");
					continue;
				}

			} catch (MalformedURLException e1) {
				Log.e("tag", "MalformedURLException");
				e1.printStackTrace();
				continue;

			} catch (IOException e) {
				Log.e("tag", "IOException");
				e.printStackTrace();
				continue;
			}
			if(reader != null){
				break;
			}
		}

		try {
			if (reader != null) {
				String data;
				String[] strs = null;
				Channel channel = null;
				String currChannelName = null;
				
				while (true) {

					data = reader.readLine();

					if (data == null) {
						ChannelList.add(channel);
						break;
					} else {
						strs = data.split(",");
					}
					
					// everything after the first comma belongs to the URL
					if(strs.length > 2){
						strs = new String[2];
						// For "A,u1,u2" the split gives three parts; cutting at the first comma
						// yields the name "A" and the URL "u1,u2".
						int position1 = data.indexOf(",");
						strs[0] = data.substring(0, position1);
						strs[1] = data.substring(position1+1);
					}

					if (strs.length != 2) {
						continue;
					}

					if (strs[0] == null || strs[1] == null) {
						continue;
					}

					if (!strs[0].equals(currChannelName)){
						ChannelList.add(channel);
						channel = new Channel();
						channel.setNumber(Integer.toString(index++));
						channel.setName(strs[0]);
					}
					
					channel.addUrl(strs[1]);
					
					currChannelName = strs[0];

				}
			} else {
				Log.e("tag", "TV list not found!");
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			// a list cut off by a failed read is no list
			return null;
		} finally{
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// drop the null placeholder added before the first channel
		if (ChannelList.size() > 0) {
			ChannelList.remove(0);
		}

		Log.i("tag", "ChannelList.size():" + ChannelList.size());

        return ChannelList;  
	}

}
