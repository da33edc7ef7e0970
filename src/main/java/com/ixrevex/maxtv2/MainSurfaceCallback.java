/*
 * Surface callback whose only action is on creation, where it sends code 16 to the UI handler;
 * MainHandler handles that code by starting the play thread. Size changes and destruction are only
 * logged.
 */
package com.ixrevex.maxtv2;

import android.util.Log;
import android.view.SurfaceHolder;

class MainSurfaceCallback implements SurfaceHolder.Callback {
	final MainActivity activity;

	MainSurfaceCallback(MainActivity ref) {
		activity = ref;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2, int arg3) {
		Log.i("tag", "surfaceChanged============>");
	}

	@Override
	public void surfaceCreated( SurfaceHolder holder ) {
		Log.i("tag", "surfaceCreated============>");
		// start playback once the surface exists
		MainActivity.uiHandler.obtainMessage(16).sendToTarget();
	}

	@Override
	public void surfaceDestroyed( SurfaceHolder holder) {
		Log.i("tag", "surfaceDestroyed============>");
	}

}
