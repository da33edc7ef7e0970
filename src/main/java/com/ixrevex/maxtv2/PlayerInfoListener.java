/*
 * Handles MediaPlayer info codes. Code 1002 schedules a replay in 1.5 s. Code 1005 posts 1 to the
 * UI handler. Code 1006 repeats PreparedDelayTask's steps: it posts 0 and 12, restarts the
 * 6-second message 2, and cancels the pending replay.
 */
package com.ixrevex.maxtv2;

import android.media.MediaPlayer;
import android.util.Log;

class PlayerInfoListener implements MediaPlayer.OnInfoListener {
	final PlayerLoopThread playerThread;
	
	PlayerInfoListener(PlayerLoopThread pt){
		this.playerThread = pt;
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.v("PlayerLoopThread01", "onInfo Current what is: "+what +","+extra);
		
		if(what == 1002){
			playerThread.handler.removeMessages(7);
			playerThread.handler.sendEmptyMessageDelayed(7, 1500);
		}
		
		if(what == 1005){
			MainActivity.uiHandler.obtainMessage(1).sendToTarget();
		}
		
		if(what == 1006){
			MainActivity.uiHandler.obtainMessage(0).sendToTarget();
			
			MainActivity.uiHandler.obtainMessage(12).sendToTarget();
            MainActivity.uiHandler.removeMessages(2);
            MainActivity.uiHandler.sendEmptyMessageDelayed(2,6 * 1000);
            playerThread.handler.removeMessages(7);
		}
		// Returning false reports the info as not handled.
		return false;
	}

}
