/*
 * Click handler that moves the popup channel list to the next category. It first confirms that the
 * title view, the manager, the category list and the category at the current channelListType all
 * exist. It then advances channelListType, shows the new category name as the title and swaps in
 * the matching adapter. channelPlayedType is left alone, so the shown list can differ from the one
 * playing.
 */
package com.ixrevex.maxtv2;

import android.util.Log;
import android.view.View;

class ChannelPopupClickListener implements View.OnClickListener {
	final MainActivity activity;

	ChannelPopupClickListener(MainActivity ref) {
		activity = ref;
	}

	public void onClick(View v) {
		if (activity.channelListTitle == null) {
			Log.e("tag", "initPopupChannelList mListView == null");
		} else if (activity.channelInfoManager == null) {
			Log.e("tag", "initPopupChannelList channelInfoManager == null");
		} else if (activity.channelInfoManager.categoryManager == null) {
			Log.e("tag", "initPopupChannelList channelInfoManager.categoryFac == null");
		} else if (activity.channelInfoManager.categoryManager.getCategories() == null) {
			Log.e("tag", "initPopupChannelList channelInfoManager.categoryFac.getCategoryList()");
		} else if (activity.channelInfoManager.channelListType >= activity.channelInfoManager.categoryManager
				.getCategories().size()) {
			Log.e("tag",
					"channelInfoManager.mChannelListType >= channelInfoManager.categoryFac.getCategoryList().size()");
		} else if (activity.channelInfoManager.categoryManager.getCategories()
				.get(activity.channelInfoManager.channelListType) == null) {
			Log.e("tag",
					"channelInfoManager.categoryFac.getCategoryList().get(channelInfoManager.mChannelListType) == null");
		} else {
			Log.i("tag", "TextView6 clicked channelInfoManager.mChannelListType"
					+ activity.channelInfoManager.channelListType);

			// selectNextChannelType wraps within the same category list checked above, so the new
			// index is always within that list when the name is read.
			activity.channelInfoManager.selectNextChannelType();
			activity.channelListTitle.setText(activity.channelInfoManager.categoryManager
					.getCategories().get(activity.channelInfoManager.channelListType)
					.getName());

			if (activity.channelListView == null) {
				Log.e("tag", "initPopupChannelList mListView == null");
			} else if (activity.channelListAdapters == null) {
				Log.e("tag", "initPopupChannelList mChannelListSimpleAdapterArray == null");
			} else if (activity.channelInfoManager.channelListType >= activity.channelListAdapters
					.size()) {
				Log.e("tag", "initPopupChannelList channelInfoManager.mChannelListType >= mChannelListSimpleAdapterArray.size()");
			} else {
				if (activity.channelListAdapters != null)
					activity.channelListView.setAdapter(activity.channelListAdapters
							.get(activity.channelInfoManager.channelListType));
			}
		}
	}
}
