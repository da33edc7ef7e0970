/*
 * Data holder for one channel: a display number, a name, a favorite flag that starts false, and
 * the stream URLs read for that name, in file order.
 */
package com.ixrevex.maxtv2;

import java.util.ArrayList;

public class Channel {
	
    private String number = null;
    private String name = null;
    private Boolean favorite = false; 
    private ArrayList urls = new ArrayList();
    
    public String getNumber(){
    	return number;
    }
    
    public void setFavorite(Boolean channelFavorite){
    	favorite = channelFavorite;
    }
    
    public void setNumber(String channelNumber){
    	number = channelNumber;
    }
    
    public String getName(){
    	return name;
    }
    
    public void setName(String channelName){
    	name = channelName;
    }
    
    public Boolean isFavorite(){
    	return favorite;
    }
    
    public void addUrl(String currUrl){
    	urls.add(currUrl);
    }
    
    /**
     * Returns the live list, not a copy.
     */
    public ArrayList getUrls(){
    	return urls;
    }
}
