/*
 * Logs each buffering percentage MediaPlayer reports and takes no other action.
 */
package com.ixrevex.maxtv2;

import android.media.MediaPlayer;
import android.util.Log;

class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {
	final PlayerLoopThread playerThread;
	
	BufferingUpdateListener(PlayerLoopThread pt){
		this.playerThread = pt;
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.i("BufferingUpdateListener","Current buffer percent is: "+percent);
	}
}
