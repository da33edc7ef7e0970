/*
 * Handles keys on the popup channel list. MENU toggles a favourite: on the favourites list it
 * removes the selected channel, and on any other list it adds it unless a row with the same name
 * is already a favourite. Each change updates the manager, the per-category row lists in
 * channelListMaps and their adapters together. Left and right move to the previous or next
 * category and swap the list's adapter and title, BACK closes the popup, and digit keys go to the
 * activity. Each row is a HashMap keyed by view ids, and the same map object can sit in two lists
 * at once. Every path returns false.
 */
package com.ixrevex.maxtv2;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.util.HashMap;

class FavoriteKeyListener implements View.OnKeyListener {
    final MainActivity activity;

    FavoriteKeyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (activity.channelListView == null) {
            Log.e("tag", "mListView.setOnKeyListener onKey mListView == null");
        } else if (activity.channelInfoManager == null) {
            Log.e("tag", "mListView.setOnKeyListener onKey channelInfoManager == null");
        } else if (activity.channelListMaps == null) {
            Log.e("tag", "mListView.setOnKeyListener onKey mChannelListHashMapArray == null");
        } else if (activity.channelListAdapters == null) {
            Log.e("tag", "mListView.setOnKeyListener onKey mChannelListSimpleAdapterArray == null");
        } else if (activity.channelInfoManager.getChannelFavorateIndex() >= activity.channelListAdapters.size()) {
            Log.e("tag", "mListView.setOnKeyListener onKey channelInfoManager.getChannelFavorateIndex() >= mChannelListSimpleAdapterArray.size()");
        } else if (activity.channelListAdapters.get(activity.channelInfoManager.getChannelFavorateIndex()) == null) {
            Log.e("tag", "mListView.setOnKeyListener onKey mChannelListSimpleAdapterArray.get(channelInfoManager.getChannelFavorateIndex()) == null == null");
        } else {

            // menu按键: 添加或删除收藏
            if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {

                // 收藏频道删除
                if (ChannelInfoManager.channelListType == activity.channelInfoManager.getChannelFavorateIndex()) {

                    // Only the favourites list is on screen here. With nothing selected the
                    // position is -1, and getItemAtPosition then returns null, which the check
                    // below catches.
                    int position = activity.channelListView.getSelectedItemPosition();

                    HashMap<String, Object> map = (HashMap<String, Object>) activity.channelListView.getItemAtPosition(position);
                    if (map == null) {
                        Log.e("tag", "mListView.setOnKeyListener map == null");
                        return false;
                    }

                    // 1.移除ChannelInfoManager中的信息
                    activity.channelInfoManager.removeFavorate((String) map.get("channel_name_textView"));

                    // 2.移除mChannelListHashMapArray中对应内容
                    activity.channelListMaps.get(activity.channelInfoManager.getChannelFavorateIndex()).remove(map);

                    // 选中相同的就是移动后的下一个
                    activity.channelListView.setSelection(position);

                    // 3.更新mChannelListSimpleAdapterArray
                    activity.channelListAdapters.get(activity.channelInfoManager.getChannelFavorateIndex()).notifyDataSetChanged();


                    // 取消选中对应的频道
                    map.put("channel_favorate_imageView", activity.favoriteFlag);


                    // 更新mChannelListHashMapArray和mChannelListSimpleAdapterArray
                    for (int i = 0; i < activity.channelListMaps.size() - 1; i++) // 除去本来的收藏
                    {
                        // Only category lists are scanned, because the outer loop stops one entry
                        // early, so the favourites list must be the last entry of channelListMaps.
                        // The map already carries the plain flag. Each category row with the same
                        // name is replaced by this map, and that category's adapter is refreshed.
                        for (int j = 0; j < activity.channelListMaps.get(i).size(); j++) {

                            if (activity.channelListMaps.get(i).get(j).get("channel_name_textView").equals(map.get("channel_name_textView"))) {

                                // Removing and then inserting at j keeps the row at the same
                                // index, so the order of the list and the loop counter stay valid.
                                activity.channelListMaps.get(i).remove(j);
                                activity.channelListMaps.get(i).add(j, map);
                                activity.channelListAdapters.get(i).notifyDataSetChanged();
                            }

                        }
                    }

                    // 提示
                    activity.showPopupToast("收藏已删除", 2000);
                }
                // 非收藏频道添加收藏
                else {

                    // This branch handles adding. The selected row belongs to the category list on
                    // screen, so position is also its index in
                    // channelListMaps.get(channelListType), which is replaced below.
                    int position = activity.channelListView.getSelectedItemPosition();

                    HashMap<String, Object> map = (HashMap<String, Object>) activity.channelListView.getItemAtPosition(position);


                    if (map == null) {
                        Log.e("tag", "mListView.setOnKeyListener map == null");
                        return false;
                    }

                    Log.i("tag", "channel_number_textView:  " + map.get("channel_number_textView"));
                    Log.i("tag", "channel_name_textView:  " + map.get("channel_name_textView"));


                    // 判重
                    Boolean isDuplicate = false;
                    // 查询是否重复收藏的频道
                    for (int i = 0; i < activity.channelListMaps.get(activity.channelInfoManager.getChannelFavorateIndex()).size(); i++) {
                        // Names are compared rather than map identity, so a channel already in
                        // favourites is found even when its row is a different map object.
                        if (map.get("channel_name_textView").equals(activity.channelListMaps.get(activity.channelInfoManager.getChannelFavorateIndex()).get(i).get("channel_name_textView"))) {
                            isDuplicate = true;
                        }
                    }


                    // Only a new name reaches the manager and the lists. A duplicate leaves all of
                    // them unchanged and only shows a toast.
                    if (!isDuplicate) {

                        // 1.在收藏频道列表添加频道信息
                        activity.channelInfoManager.addFavorate((String) map.get("channel_name_textView"));

                        // 2.在收藏频道列表list添加频道信息
                        activity.channelListMaps.get(activity.channelInfoManager.getChannelFavorateIndex()).add(map);

                        // 3.更新mChannelListSimpleAdapterArray
                        activity.channelListAdapters.get(activity.channelInfoManager.getChannelFavorateIndex()).notifyDataSetInvalidated();

                        // 4.替换原列表频道项，添加选中标记
                        map.put("channel_favorate_imageView", activity.favoriteIconRes);
                        // Replacing the entry at the same position puts the map into both the
                        // favourites list and its category list. Both rows then show the icon set
                        // just above.
                        activity.channelListMaps.get(ChannelInfoManager.channelListType).remove(position);
                        activity.channelListMaps.get(ChannelInfoManager.channelListType).add(position, map);
                        // Reselects the same index so the highlight stays on the row just marked.
                        activity.channelListView.setSelection(position);

                        // 5.更新mChannelListSimpleAdapterArray
                        for (int i = 0; i < activity.channelListAdapters.size(); i++) {
                            // Every adapter is refreshed because the marked map now shows in two
                            // lists, its category and favourites.
                            activity.channelListAdapters.get(i).notifyDataSetChanged();
                        }
                        // 6.提示
                        activity.showPopupToast("已添加到收藏频道", 2000);

                    } else {
                        // 提示
                        activity.showPopupToast("不能重复收藏", 2000);
                    }
                }

            }

            // Runs after the MENU branch for any key. Each check below acts only on its own key
            // code with ACTION_DOWN.
            if (activity.channelListTitle == null) {
                Log.e("tag", "mListView.setOnKeyListener onKey mListTitle == null");
            } else { // 频道类型的选择
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Moves the static channelListType first. The title and adapter are then read
                    // at the new index, so the category list and channelListAdapters must be in
                    // the same order.
                    activity.channelInfoManager.selectNextChannelType();
                    activity.channelListTitle.setText(ChannelInfoManager.categoryManager.getCategories().get(ChannelInfoManager.channelListType).getName());
                    activity.channelListView.setAdapter(activity.channelListAdapters.get(ChannelInfoManager.channelListType));
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Mirrors the right-key branch, moving to the previous category.
                    activity.channelInfoManager.selectPreviousChannelType();
                    activity.channelListTitle.setText(ChannelInfoManager.categoryManager.getCategories().get(ChannelInfoManager.channelListType).getName());
                    activity.channelListView.setAdapter(activity.channelListAdapters.get(ChannelInfoManager.channelListType));
                }

                if (activity.channelListPopup == null) {
                    Log.e("tag", "mListView.setOnKeyListener onKey mChannelList == null");
                } else {
                    // 返回键关闭频道列表
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // The popup is dismissed and channelListShowing is cleared together, so
                        // the activity's flag matches what is on screen.
                        activity.channelListPopup.dismiss();
                        activity.channelListShowing = false;
                    }

                    // 数字按键控制
                    if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // The raw key code is passed on, not the digit value.
                        activity.handleNumberKey(keyCode);
                    }
                }
            }
        }
        // Returning false leaves the event unconsumed, so the list's own handling, such as moving
        // the selection, still runs.
        return false;
    }
}
