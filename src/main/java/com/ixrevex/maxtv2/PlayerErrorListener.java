/*
 * Reacts to playback errors only while channelManager.isReady() is false. It moves to the next
 * source, then either posts 9 to the UI handler, when the source index is back at 0, or schedules
 * a replay.
 */
package com.ixrevex.maxtv2;

import android.media.MediaPlayer;

class PlayerErrorListener implements MediaPlayer.OnErrorListener {
	final PlayerLoopThread playerThread;
	
	PlayerErrorListener(PlayerLoopThread pt){
		this.playerThread = pt;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if(!playerThread.channelManager.isReady()){
			playerThread.channelManager.nextSource();
			if (playerThread.channelManager.getCurrentSource() == 0) {
                MainActivity.uiHandler.obtainMessage(9).sendToTarget();
			} else {
                playerThread.handler.removeMessages(7);
                // Removing first keeps only one pending replay, due 1.5 s from now.
                playerThread.handler.sendEmptyMessageDelayed(7, 1500);
			}
		}
		// Returning false tells MediaPlayer the error was not handled, so it goes on to call its
		// completion listener.
		return false;
	}
}
