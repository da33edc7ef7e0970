/*
 * Thin wrapper that builds a new FavorateDatabaseHelper on each call with the stored Context and
 * passes the call through. Reads return the helper's list of names.
 */
package com.ixrevex.maxtv2;

import android.content.Context;

import java.util.ArrayList;

public class FavorateRepository {

	private Context context = null;

	FavorateRepository(Context con) {
		context = con;
	}

	/**
	 * Returns the favorite channel names stored in the database.
	 * 
	 * @return list of channel names
	 */
	public ArrayList getFavorites() {
		FavorateDatabaseHelper favorateDatabaseHelper = new FavorateDatabaseHelper(context);
		return favorateDatabaseHelper.getChannelList();
	}

	/**
	 * The helper's row id is dropped, so callers of addFavorite cannot tell whether the insert
	 * worked; removeFavorite likewise returns nothing.
	 */
	public void addFavorite(String name) {
		FavorateDatabaseHelper favorateDatabaseHelper = new FavorateDatabaseHelper(context);
		favorateDatabaseHelper.addChannel(name);
	}

	public void removeFavorite(String name) {
		FavorateDatabaseHelper favorateDatabaseHelper = new FavorateDatabaseHelper(context);
		favorateDatabaseHelper.removeChannel(name);
	}

}
