/*
 * Runs category setup off the UI thread. It reads the category list, starts one loader thread for
 * each "net" or "custom" category and waits on a shared latch. It then builds the combined and
 * favorite categories, posting message 14 and then message 7 to the UI handler.
 */
package com.ixrevex.maxtv2;

import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class CategoryInitThread extends Thread{

	final CategoryManager manager;

	CategoryInitThread(CategoryManager manager){
		super();
		this.manager = manager;
	}

	public void run(){

		manager.categories = manager.readCategoryList();

        // The latch waits for two fewer countdowns than there are categories, never fewer than
        // zero: 5 categories give 3, and 1 or 2 give 0.
        CountDownLatch readThreadControl = new CountDownLatch((manager.categories.size() - 2) < 0? 0: manager.categories.size() - 2);

        for(int i = 0; i < manager.categories.size(); i++){
        	if(manager.categories == null){
        		Log.e("tag", "FATAL:init categorylist == null");
        		return;
        	}
        	if(manager.categories.get(i) == null){
        		Log.e("tag", "init categorylist.get(i) == null");
        		continue;
        	}    				

        	if(manager.categories.get(i).getType() == null){
        		Log.e("tag", "init categorylist.get(i).getCategoryType() == null");
        		continue;
        	}   

        	if(manager.categories.get(i).getType().equals("net")){
        		manager.categories.get(i).loadNetChannels(readThreadControl);
        	}else if(manager.categories.get(i).getType().equals("custom")){
        		manager.categories.get(i).loadLocalChannels(readThreadControl);
        	}
        }

        try {
            // The result of the timed wait is not checked. After 60 seconds the combined category
            // is built from whatever lists have loaded, and lists still null are skipped there.
            readThreadControl.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
		manager.initAllCategory();
		// tell the UI that the category data has been read
		MainActivity.uiHandler.obtainMessage(14).sendToTarget();

		Log.i("tag", "init CATEGORY_DATA_READ_OK");
		
		manager.initFavorateCategory(manager.favorateRepository.getFavorites());
		// tell the UI that the favorite category is ready
        MainActivity.uiHandler.obtainMessage(7).sendToTarget();
	}
}
