/*
 * When the player is prepared, starts playback at once through the player thread. The UI follow-up
 * is handed to a PreparedDelayTask on a new thread, so this callback does not block.
 */
package com.ixrevex.maxtv2;

import android.media.MediaPlayer;
import android.util.Log;

class PreparedListener implements MediaPlayer.OnPreparedListener {
	final PlayerLoopThread playerThread;
	
	PreparedListener(PlayerLoopThread pt){
		this.playerThread = pt;
	}
		
	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.i("PreparedListener","mMediaPlayer prepared mRatio is: "+playerThread.ratio);
		playerThread.startPlayback();
		/**
		 * Notify the UI after a 100 ms delay
		 */
		(new Thread(new PreparedDelayTask(this))).start();
	}
}
