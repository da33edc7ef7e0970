/*
 * A thread that owns a looper so that all player work runs on it. run prepares the looper, creates
 * the PlayerHandler and blocks in the loop; messages then drive playChannel and the stop, pause
 * and release calls. playChannel creates the MediaPlayer lazily and starts an asynchronous
 * prepare, and PreparedListener starts playback. After the loop ends, run stops and releases the
 * player. Handler and listeners share the fields directly, and released marks whether mediaPlayer
 * may still be used.
 */
package com.ixrevex.maxtv2;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

public class PlayerLoopThread extends Thread{
	
	/**
	 * MediaPlayer
	 */
	MediaPlayer mediaPlayer = null;
	
	/**
	 * Handler
	 */
	Handler handler = null;

	/**
	 * context
	 */
	Activity activity;
	
	/**
	 * mRatio
	 */
	protected int ratio = 0;
	
	/**
	 * isPlaying
	 */
	boolean isPlaying = false;

	/**
	 * Whether the looper thread is running
	 */
	boolean threadReady = false;
	
	/**
	 * MediaPlayer  release
	 */
	private boolean released = true;
	
	/**
	 * The shared ChannelInfoManager singleton, which holds the current channel and source indexes.
	 */
	ChannelInfoManager channelManager = null;
	
	public PlayerLoopThread(Activity activity){
		this.activity = activity;
		this.channelManager = ChannelInfoManager.getInstance();
	}
	
	/**
	 * handler stays null until run has prepared the looper, so messages can be sent only after
	 * that.
	 */
	private void initHandler(){
		handler = new PlayerHandler(this);
	}
	
	/**
	 * Each listener keeps a reference to this thread, and released goes false to mark the new
	 * player as usable.
	 */
	private void initPlayer(){
		mediaPlayer = new MediaPlayer();
		released = false;
		mediaPlayer.setOnBufferingUpdateListener(new BufferingUpdateListener(this));
		mediaPlayer.setOnPreparedListener(new PreparedListener(this));
		mediaPlayer.setOnErrorListener(new PlayerErrorListener(this));
		mediaPlayer.setOnInfoListener(new PlayerInfoListener(this));
	}
	
	/**
	 * isPlaying becomes true only if start did not throw.
	 */
	final void startPlayback(){
		try{
			mediaPlayer.start();
			isPlaying = true;
		}catch(IllegalStateException e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * stopPlayer
	 */
	final void stopPlayback(){
		// isPlaying is cleared before stop, so it is false even when stop throws.
		try{
			if(!released){
				isPlaying = false;
				mediaPlayer.stop();
				Log.i("PlayerLoopThread","stopPlayer -->");
			}
		}catch(IllegalStateException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * pausePlayer
	 */
	final  void pausePlayback(){
		try{
			if(!released){
				mediaPlayer.pause();
				Log.i("PlayerLoopThread","pausePlayer -->");
			}
		}catch(IllegalStateException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * releasePlayer
	 */
	final void releasePlayer(){
		// released is set first, so stop, pause and reset skip the player even if release throws;
		// a null mediaPlayer ends up in the catch.
		try{
			released = true;
			mediaPlayer.release();
			mediaPlayer = null;
			Log.i("PlayerLoopThread","releasePlayerf -->");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * resetPlayer, only while the player has not been released
	 */
	private void resetPlayer(){
		// Brings the player back to its idle state so a new data source can be set.
		try {
			if(!released)
				mediaPlayer.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Plays the current source of the current channel.
	 * @return 0 once playback has been started
	 */
	final int playChannel(){
		// Returns -1 when the thread isn't ready, the display can't be set or an exception occurs.
		// Otherwise it returns the first nonzero check result, such as 2, which makes
		// PlayerHandler switch groups.
		Log.i("tag", "playChannel");
		int mFlag = -1;
		if(mediaPlayer == null){
			// Creates the player on first use or after releasePlayer has nulled it.
			initPlayer();
		}
		if(this.isPlaying){
			stopPlayback();
		}
		resetPlayer();
		
		if(!threadReady)
		{
			Log.e("PlayerLoopThread","mPlayThreadIsOk == false");
		}else{			
			try {
				mediaPlayer.setDisplay(MainActivity.sharedSurfaceHolder);
			} catch (Exception e) {
				e.printStackTrace();
				return mFlag;
			}
			
			try {
				// The three checks run in order, and the first nonzero result is returned without
				// playing.
				mFlag = channelManager.checkChannelListValid();
				if(mFlag == 0){
					mFlag = channelManager.checkChannelIndex();
					if(mFlag == 0){
						mFlag = channelManager.checkSourceIndex();
						if(mFlag == 0){
							MainActivity.uiHandler.obtainMessage(1).sendToTarget();
							Log.i("PlayerLoopThread","chlist.get(MainActivity.mChannelPlayedType).get(CurrentChannel).ChannelURL.get(CurrentSource):   "+channelManager.channelPlayedType+"   "+channelManager.getCurrentChannel()+"   "+channelManager.getCurrentSource());
							// the retry is due even when the source can't be set
                            handler.removeMessages(7);
                            handler.sendEmptyMessageDelayed(7, 10000);
							// Reset so that an exception from setDataSource or prepareAsync makes
							// the method return -1 even though every check passed.
							mFlag = -1;
							mediaPlayer.setDataSource(channelManager.getCurrentSourceUrl());
							// Returns at once. PreparedListener starts playback when preparation
							// completes, and PreparedDelayTask then cancels the 10-second replay
							// posted above.
							mediaPlayer.prepareAsync();
                            MainActivity.uiHandler.removeMessages(2);
                            MainActivity.uiHandler.obtainMessage(3).sendToTarget();
							mFlag = 0;
						}
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return mFlag;
	}

	
	@Override
	public void run() {
		// Thread.interrupted also clears the flag; an interrupt before start skips the loop and
		// goes straight to cleanup.
		if (!Thread.interrupted()) {
			threadReady = true;
			Looper.prepare();
			initHandler();
			// Blocks until the looper quits, and handles every message meanwhile.
			Looper.loop();
		}
		Log.i("PlayerLoopThread","______________________run finished");
		// Cleared so playChannel refuses to play once the loop has ended.
		threadReady = false;
		
		/**
		 * Stop playback on exit
		 */
		if(this.isPlaying){
			stopPlayback();
		}
		
		/**
		 * Release the player on exit
		 */
		if(!released){
			releasePlayer();
		}
	
	}
}
