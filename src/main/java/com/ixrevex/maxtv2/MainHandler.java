/*
 * Handler that turns integer message codes into MainActivity UI actions on the handler's thread:
 * progress, play info, channel list, toasts, popup setup and starting playback. Codes 10 and 12
 * both hide the popup toast, and any code without a case is ignored.
 */
package com.ixrevex.maxtv2;

import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler {
	final MainActivity activity;

	MainHandler(MainActivity ref) {
		activity = ref;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			break;

		case 0:
			activity.hideProgress();
			break;

		case 1:
			activity.showProgress();
			break;

		case 2:
			activity.hidePlayInfo();
			break;

		case 3:
			activity.showPlayInfo();
			break;

		case 5:
			activity.hideChannelList();
			break;

		case 6:
			activity.showChannelList();
			break;

		case 7:
			// Loading runs on its own thread so this handler keeps processing messages; the thread
			// reports back through code 3.
			new ChannelLoadThread(this).start();
			break;

		case 9:
			activity.showPopupToast("网络问题，请按方向键切换频道或信号源", 0);
			break;

		case 10:
			activity.hidePopupToast();
			break;

		case 11:
			activity.showPopupToast("没有可用网络", 1);
			break;

		case 12:
			activity.hidePopupToast();
			break;

		case 14:
			activity.initChannelListPopup();
			break;

		case 16:
			activity.startPlayThread();
			break;

		// The number toast is hidden before changeChannel runs.
		case 17:
			activity.hideChannelNumberToast();
			activity.changeChannel();
			break;

		case 18:
			activity.hideSecondaryChannelNumberToast();
			break;
		}
	}
}
