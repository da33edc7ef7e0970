/*
 * Owns the category list and the favorite store. initManager starts a setup thread, which calls
 * readCategoryList to fetch the categories. That thread then calls initAllCategory to merge every
 * loaded channel list into the "all" category, and initFavorateCategory to gather stored favorites
 * into the "favorate" category. readCategoryList records the positions of those two categories,
 * and the later steps rely on them; getItems turns one category into list-view rows.
 */
package com.ixrevex.maxtv2;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class CategoryManager {

	/**
	 * Filled by readCategoryList on the setup thread and read from other threads afterwards; null
	 * until initManager runs.
	 */
	ArrayList<Category> categories = null;
	FavorateRepository favorateRepository = null;
	private ServerList serverList = null;
	/**
	 * Positions of the "all" and "favorate" entries, set by readCategoryList; each stays 0 if the
	 * list has no such entry.
	 */
	private int allChannelIndex = 0;
	private int favorateIndex = 0;
	private int currentIndex = 0;
	private Context context = null;
	
	CategoryManager(Context currContext){
		context = currContext;
	}
	
	/**
	 * For each stored name, scans every category except "all" and "favorate", flags each channel
	 * with that name and adds it to the favorite list. Favorites therefore follow stored-name
	 * order, and a name found in two categories is added twice. The same Channel objects are
	 * shared, not copied.
	 */
	void initFavorateCategory(ArrayList favorateListName){
		int i,j,k;
		if(favorateListName == null){
			Log.e("tag", "categorylist initFavorateCategory favorateListName == null");
			return;
		}
		
		if(categories == null){
			Log.e("tag", "categorylist initFavorateCategory categorylist == null");
			return;
		}
		
		if(favorateIndex >= categories.size()){
			Log.e("tag", "categorylist initFavorateCategory favorateChannelIndex >= categorylist.size()");
			return;
		}   
		
		if(categories.get(favorateIndex) == null){
			Log.e("tag", "categorylist initFavorateCategory categorylist.get(favorateChannelIndex) == null");
			return;
		}   
		
		// A fresh list means repeated calls do not stack duplicates.
		categories.get(favorateIndex).resetChannelList();
		
		for(i = 0; i < favorateListName.size(); i++){
			for(j = 0; j < categories.size(); j++){
				if(j != allChannelIndex && j != favorateIndex){
					if(categories.get(j).getChannelList() == null){
						Log.e("tag", "categorylist initFavorateCategory categorylist.get(j).ChannelList == nulll");
					}else{
						for(k = 0; k < categories.get(j).getChannelList().size(); k++){
							if(categories.get(j).getChannelList().get(k).getName() == null){
								Log.e("tag", "categorylist initFavorateCategory categorylist.get(j).ChannelList.get(k).getName() == null");
							}else{
								if(categories.get(j).getChannelList().get(k).getName().equals(favorateListName.get(i))){
								    categories.get(j).getChannelList().get(k).setFavorite(true);
									categories.get(favorateIndex).getChannelList().add(categories.get(j).getChannelList().get(k));
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Appends the channels of every other category, in list order, to the "all" category;
	 * categories typed "all" or "favorate", or whose list is still null, are skipped.
	 */
	final void initAllCategory() {
		
		int i;
		
		if(categories == null){
			Log.e("tag", "CategoryList initAllCategory categorylist == null");
			return;
		}
		
		if(allChannelIndex >= categories.size()){
			Log.e("tag", "CategoryList allChannelIndex >= categorylist.size()");
			return;
		}
		
		if(categories.get(allChannelIndex) == null){
			Log.e("tag", "CategoryList init categorylist.get(allChannelIndex) == null");
			return;
		}   
		
		// Starting from an empty list makes a rerun replace the contents rather than append to
		// them.
		categories.get(allChannelIndex).initChannelList();
		
		for(i = 0; i < categories.size(); i++){
			if(categories.get(i) == null){
				Log.e("tag", "CategoryList init categorylist.get(i) == null");
				continue;
			}  
			
			if(categories.get(i).getType() == null){
				Log.e("tag", "CategoryList initAllCategory categorylist.get(i).getCategoryType() == null");
				continue;
			}
			
			if(categories.get(i).getType().equals("all") || categories.get(i).getType().equals("favorate")){
				continue;
			}
		
			if(categories.get(allChannelIndex).getChannelList() == null){
				Log.e("tag", "CategoryListFactory initAllCategory categorylist.get(allChannelIndex).getChannelList() == null");
				return;
			}
			
			if(categories.get(i).getChannelList() == null){
				Log.e("tag", "CategoryListFactory initAllCategory categorylist.get(i).getChannelList() == null");
				continue;
			}
			
			categories.get(allChannelIndex).getChannelList().addAll(categories.get(i).getChannelList());
		}
	}
	
	/**
	 * First tries each server in turn, with 3-second timeouts, until one returns a stream. It then
	 * parses that stream as GBK text, one category per line in the form type,base,name,url.
	 */
	final ArrayList readCategoryList(){
		BufferedReader reader = null;
		
		// keep cycling through the servers until one of them answers
		while(reader == null){
			Log.e("tag", "read serverlist---------->");
			for(int i = 0; i < serverList.getServerCount(); i++){
				URL url;

				try {
					url = new URL(serverList.getServerUrl(i));
					HttpURLConnection con = (HttpURLConnection)url.openConnection();
					con.setConnectTimeout(3000);
					con.setReadTimeout(3000);
					con.connect();
					InputStream is = con.getInputStream();
					if (is != null) {
						reader = new BufferedReader(new InputStreamReader(is, "GBK"));
					}else{
						Log.i("tag", "readCategory inputStream == null");
						continue;
					}
					if(reader!=null){
						break;
					}

				} catch (MalformedURLException e) {
					Log.e("tag", "MalformedURLException");
					e.printStackTrace();
				} catch (IOException e) {
					Log.e("tag", "IOException");
					e.printStackTrace();
				}		
			}
		}

		try {
			if (reader!=null) {
				String data;
				int index = 0;
				String[] strs = null;

				while (true) {

					data = reader.readLine();

					if (data == null) {
						break;
					} else {
						strs = data.split(",");
					}

					// Lines without exactly four comma-separated fields are skipped, so a name or
					// URL containing a comma drops the whole line.
					if (strs.length != 4) {
						Log.w("tag", "readCategory strs.length != 4");
						continue;
					}

					if (strs[0] == null || strs[1] == null || strs[2] == null || strs[3] == null) {
						Log.e("tag", "readCategory strs == null");
						continue;
					}
					
					// index advances only for accepted lines, so it matches the category's list
					// position; the second field must parse as an int. Example: "net,100,News,u"
					// gives a net category whose channels are numbered from 100.
					Category category = new Category(index++, strs[0], Integer.parseInt(strs[1]), strs[2], strs[3]);
					// After index++, index - 1 is the position just assigned.
					if(strs[0].equals("all")){
						allChannelIndex = index - 1;
					}else if(strs[0].equals("favorate")){
						favorateIndex = index - 1;
					}

					categories.add(category);
				}
			}else{
				Log.e("tag", "serverlist list not found!");
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally{
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.i("tag", "categorylist size: " + categories.size());
		return categories;
	}
	
	public int getAllChannelIndex(){
		return allChannelIndex;
	}

	/**
	 * Builds one row map per channel of the category at channeltype, keyed by a list item's view
	 * ids; favorate and download are the image values for favorite and non-favorite channels.
	 * Returns null when there are no categories or the index is past the end, and an empty list
	 * when the category has no channels.
	 */
	ArrayList getItems(int channeltype, int favorate, int download){

		ArrayList items = new ArrayList();

		if(categories == null){
			Log.e("tag", "getItems: chlist != null");
			return null;
		}

		if(channeltype >= categories.size()){
			Log.e("tag", "getItems: channeltype < chlist.size()");
			return null;
		}

		if(categories.get(channeltype).getChannelCount() == 0){
			Log.e("tag", "getItems: chlist.get(channeltype).size() != 0");
		}else{
			for(int i= 0; i < categories.get(channeltype).getChannelCount(); i++){
				HashMap<String, Object> item = new HashMap<String, Object>(); 
				item.put("channel_number_textView", categories.get(channeltype).getChannelList().get(i).getNumber());
				item.put("channel_name_textView", categories.get(channeltype).getChannelList().get(i).getName());

				int favoriteid;
				Boolean isfavorite = categories.get(channeltype).getChannelList().get(i).isFavorite();

				if (isfavorite == true) {
					favoriteid = favorate;
				} else {
					favoriteid = download;
				}
				item.put("channel_favorate_imageView",favoriteid);
				items.add(item);
			}
		}
		return items;
	}
	
	/**
	 * Changes only the stored names; this neither rebuilds the favorite category nor flags the
	 * channel.
	 */
	public void addFavorate(String channelname){
		if(favorateRepository == null){
			Log.e("tag", "addFavorate favorateFac == null");
			return;
		}
		
		favorateRepository.addFavorite(channelname);
	}
	
	public int getFavorateChannelIndex(){
		return favorateIndex;
	}
	
	public void removeFavorate(String channelname){
		if(favorateRepository == null){
			Log.e("tag", "removeFavorate favorateFac == null");
			return;
		}
		favorateRepository.removeFavorite(channelname);
	}

	/**
	 * The setup thread reads serverList and favorateRepository, so both must exist before it
	 * starts. categories is created first because readCategoryList appends to it.
	 */
	public void initManager() {

		favorateRepository = new FavorateRepository(context);
		categories = new ArrayList<Category>();
		serverList = new ServerList();
		serverList.loadServers();
		new CategoryInitThread(this).start();
	}

	public ArrayList<Category> getCategories() {

		return categories;
	}

}
