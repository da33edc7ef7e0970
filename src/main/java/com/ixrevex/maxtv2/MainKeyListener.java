/*
 * Handles keys on the main view in the same way as the list's key handler, but without favourite
 * editing. BACK closes the channel popup, and left and right move to the previous or next category
 * and show its title and adapter. Digit keys go to the activity. After each category switch the
 * new index is checked against both the category list and the adapter list, and the method returns
 * early if either check fails. Every path returns false, so no key is consumed.
 */
package com.ixrevex.maxtv2;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

class MainKeyListener implements View.OnKeyListener {
    final MainActivity activity;

    MainKeyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // 返回键关闭频道列表
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // This applies only to BACK: with no popup, the method returns before the category and
            // digit handling.
            if (activity.channelListPopup == null) {
                Log.e("tag", "onKey mChannelList == null");
                return false;
            }

            // The flag is cleared together with the dismiss so the two stay in step. BACK then
            // falls through to the checks below, none of which act on it.
            activity.channelListPopup.dismiss();
            activity.channelListShowing = false;
        }


        // Each guard logs a message and skips all key handling while a piece of shared state is
        // missing. The method still returns false.
        if (activity.channelListTitle == null) {
            Log.e("tag", "onKey mListTitle == null");
        } else if (activity.channelListView == null) {
            Log.e("tag", "onKey mListView == null");
        } else if (activity.channelInfoManager == null) {
            Log.e("tag", "onKey channelInfoManager == null");
        } else if (ChannelInfoManager.categoryManager == null) {
            Log.e("tag", "initPopupChannelList channelInfoManager.categoryFac == null");
        } else if (ChannelInfoManager.categoryManager.getCategories() == null) {
            Log.e("tag", "initPopupChannelList channelInfoManager.categoryFac.getCategoryList()");
        } else if (activity.channelListAdapters == null) {
            Log.e("tag", "onKey mChannelListSimpleAdapterArray == null");
        } else {


            // 频道类型的选择
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                // selectNextChannelType changes the static index first. The three checks after it
                // test the new index before it is used, and on an early return the index keeps its
                // new value.
                activity.channelInfoManager.selectNextChannelType();

                if (ChannelInfoManager.channelListType >= ChannelInfoManager.categoryManager.getCategories().size()) {
                    Log.e("tag", "channelInfoManager.mChannelListType >= channelInfoManager.categoryFac.getCategoryList().size()");
                    return false;
                }
                if (ChannelInfoManager.categoryManager.getCategories().get(ChannelInfoManager.channelListType) == null) {
                    Log.e("tag", "channelInfoManager.categoryFac.getCategoryList().get(channelInfoManager.mChannelListType) == null");
                    return false;
                }
                // Checked on its own because the title and the adapter come from two different
                // lists.
                if (ChannelInfoManager.channelListType >= activity.channelListAdapters.size()) {
                    Log.e("tag", "onKey channelInfoManager.mChannelListType >= mChannelListSimpleAdapterArray.size()");
                    return false;
                }


                // The title and adapter are set together so the heading names the list being
                // shown.
                activity.channelListTitle.setText(ChannelInfoManager.categoryManager.getCategories().get(ChannelInfoManager.channelListType).getName());
                activity.channelListView.setAdapter(activity.channelListAdapters.get(ChannelInfoManager.channelListType));

            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Same steps as the right key, moving to the previous category.
                activity.channelInfoManager.selectPreviousChannelType();

                if (ChannelInfoManager.channelListType >= ChannelInfoManager.categoryManager.getCategories().size()) {
                    Log.e("tag", "channelInfoManager.mChannelListType >= channelInfoManager.categoryFac.getCategoryList().size()");
                    return false;
                }
                if (ChannelInfoManager.categoryManager.getCategories().get(ChannelInfoManager.channelListType) == null) {
                    Log.e("tag", "channelInfoManager.categoryFac.getCategoryList().get(channelInfoManager.mChannelListType) == null");
                    return false;
                }
                if (ChannelInfoManager.channelListType >= activity.channelListAdapters.size()) {
                    Log.e("tag", "onKey channelInfoManager.mChannelListType >= mChannelListSimpleAdapterArray.size()");
                    return false;
                }

                activity.channelListTitle.setText(ChannelInfoManager.categoryManager.getCategories().get(ChannelInfoManager.channelListType).getName());
                activity.channelListView.setAdapter(activity.channelListAdapters.get(ChannelInfoManager.channelListType));

            }


            // 数字按键控制
            if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 && event.getAction() == KeyEvent.ACTION_DOWN) {
                // The 0–9 range test works because KEYCODE_0 through KEYCODE_9 are consecutive
                // values in KeyEvent.
                activity.handleNumberKey(keyCode);
            }


        }

        // Returning false lets the view still handle the key itself.
        return false;
    }
}
