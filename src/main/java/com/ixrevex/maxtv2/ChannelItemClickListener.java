/*
 * Handles a tap on a row of the channel list. It records the list type on screen as the played
 * type and sends the row position to the player thread's handler as message 10. It then posts
 * messages 5 and 3 to the activity's UI handler. Nothing runs while the activity has no channel
 * info manager.
 */
package com.ixrevex.maxtv2;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class ChannelItemClickListener implements AdapterView.OnItemClickListener {

    final MainActivity activity;

    ChannelItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.channelInfoManager == null) {
            Log.e("tag", "onItemClick channelInfoManager == null");
        } else {
            // 获取当前选择的节目类型
            ChannelInfoManager.channelPlayedType = ChannelInfoManager.channelListType;

            // 发送频道切换消息
            if (activity.playerThread != null && activity.playerThread.handler != null) {
                Message m = activity.playerThread.handler.obtainMessage();
                Bundle bd = new Bundle();
                bd.putInt("channel", position);
                m.what = 10;
                m.setData(bd);
                m.sendToTarget();
            }

            if (MainActivity.uiHandler != null) {
                MainActivity.uiHandler.sendEmptyMessage(5);
                MainActivity.uiHandler.obtainMessage(3).sendToTarget();
            }

        }
    }
}
