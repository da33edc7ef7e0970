/*
 * Background thread, started for MainHandler code 7, that builds the channel popup and its
 * adapters through the activity and moves both the shown and the played category past empty
 * leading lists. It then sends the saved channel to the player thread and marks the player ready.
 */
package com.ixrevex.maxtv2;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

class ChannelLoadThread extends Thread {
	 final MainHandler handler;

	ChannelLoadThread(MainHandler ref) {
		handler = ref;
	}

	@Override
	public void run() {
		int i = 0;
		final Message m;
		final Bundle d;

		handler.activity.initChannelListPopup();

		handler.activity.initChannelListAdapter();

		// skip over leading channel lists that have no entries
		for (i = 0; i < handler.activity.channelListAdapters.size(); i++) {
			Log.i("tag", "mChannelListSimpleAdapterArray.size()");
			if (handler.activity.channelListAdapters.get(i).isEmpty()) {
				handler.activity.channelInfoManager.selectNextChannelType();
				handler.activity.channelInfoManager.selectNextChannelGroup();
				Log.i("tag", "mChannelListSimpleAdapterArray.get(i).isEmpty()");
				continue;
			} else {
				break;
			}
		}

		// Sends code 10 with the saved channel under "channel" to the player thread, then sends
		// code 3 to the UI handler, which MainHandler handles by showing the play info.
		if (handler.activity.playerThread != null
				&& handler.activity.playerThread.handler != null) {
			m = handler.activity.playerThread.handler.obtainMessage();
			d = new Bundle();

			d.putInt("channel", handler.activity.savedChannel);
			m.what = 10;
			m.setData(d);
			m.sendToTarget();

			MainActivity.uiHandler.obtainMessage(3).sendToTarget();

			Log.i("tag", "CHANNEL_DATA_READ_FINISHED channel_number="
					+ handler.activity.savedChannel);
		}

		// Set even when the player thread or its handler is missing and no message was sent.
		handler.activity.playerReady = true;
	}
}
