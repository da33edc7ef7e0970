/*
 * Runs on PlayerLoopThread's looper and turns message codes into channel and source changes and
 * player calls. Each case runs on the player thread, so the MediaPlayer is only touched from one
 * thread.
 */
package com.ixrevex.maxtv2;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class PlayerHandler extends Handler {
	final PlayerLoopThread playerThread;
	
	PlayerHandler(PlayerLoopThread pt){
		this.playerThread = pt;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// A local variable, so the retry count starts again for every message.
		int failedLoop = 0;
		switch (msg.what) {
		case 11:
			Log.i("PlayerLoopThread","mMediaPlayer.getCurrentPosition():   "+playerThread.mediaPlayer.getCurrentPosition());
			break;
		// Cases 0 and 1 only move the channel and notify the UI; playback follows only when a
		// separate message 7 arrives.
		case 0:
			Log.i("PlayerLoopThread","PRE PlayerLoopThread id is: "+playerThread.getId());
			MainActivity.uiHandler.obtainMessage(12).sendToTarget();
			playerThread.channelManager.previousChannel();
			break;
		case 1:
			Log.i("PlayerLoopThread"," PlayerLoopThread handleMessage NEXT ");
			MainActivity.uiHandler.obtainMessage(12).sendToTarget();
			playerThread.channelManager.nextChannel();
			break;
		case 10:
			// Reads the "channel" int from the message bundle and restarts at source 0 before
			// playing.
			playerThread.channelManager.setCurrentChannel(msg.getData().getInt("channel"));
			playerThread.channelManager.setCurrentSource(0);
			// falls through to play the selected channel
		case 7:
			Log.i("PlayerLoopThread"," PlayerLoopThread handleMessage PLAY ");
			failedLoop = 0;
			int mFlag = playerThread.playChannel(); 
			// A result of 2 switches channel groups and retries. If every call returns 2,
			// playChannel runs 7 times in total: once, then six retries while failedLoop counts 0
			// to 5. The loop stops at the seventh group switch, once failedLoop is 6.
			while (mFlag == 2) {
				playerThread.channelManager.selectNextChannelGroup();
				if (failedLoop > 5)
					break;
				failedLoop++;
				mFlag = playerThread.playChannel(); 
			}
			break;
		case 3:
			Log.i("PlayerLoopThread"," PlayerLoopThread handleMessage STOP ");
			if(playerThread.isPlaying)
				playerThread.stopPlayback();
			break;
		case 4:
			Log.i("PlayerLoopThread"," PlayerLoopThread handleMessage NEXTSOURCE ");
			playerThread.channelManager.nextSource();
			break;
		case 5:
			Log.i("PlayerLoopThread"," PlayerLoopThread handleMessage PRESOURCE ");
			playerThread.channelManager.previousSource();
			break;
		case 6:
			// Cycles through 0 to 5; from 5 it goes to 6, which wraps to 0.
			playerThread.ratio ++;
			if(playerThread.ratio > 5)
				playerThread.ratio = 0;
			break;
		case 12:
			/** release
			 */
			playerThread.releasePlayer();
			MainActivity.uiHandler.obtainMessage(15).sendToTarget();
            break;
		case 13:
			Log.i("PlayerLoopThread"," PlayerLoopThread handleMessage PAUSE ");
			if(playerThread.isPlaying)
				playerThread.pausePlayback();
			break;
		default:
			break;
		}
	}
}
