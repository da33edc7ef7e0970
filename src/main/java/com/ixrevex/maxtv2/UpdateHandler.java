/*
 * On message 6 it compares versions, and on message 7 it closes the progress dialog and installs.
 * Any other code is ignored.
 */
package com.ixrevex.maxtv2;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		//版本比较
		case 6:
			AppUpdater.compareVersion();
			break;
		case 7:
			AppUpdater.progressDialog.cancel();
			AppUpdater.installApk();
			break;
		}
	}
}
