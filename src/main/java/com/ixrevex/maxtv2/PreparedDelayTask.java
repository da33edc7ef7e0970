/*
 * Runs on its own thread 100 ms after preparation. It posts 0 and 12 to the UI handler and
 * restarts message 2 on a 6-second delay. It also removes the pending message 7, so the 10-second
 * replay from playChannel does not fire. An interrupt during the wait skips all of these steps.
 */
package com.ixrevex.maxtv2;

class PreparedDelayTask implements Runnable {
	final PreparedListener preparedListener;
	
	PreparedDelayTask(PreparedListener pl){
		this.preparedListener = pl;
	}
	@Override
	public void run() {
		try {
			Thread.sleep(100);
			MainActivity.uiHandler.obtainMessage(0).sendToTarget();
			MainActivity.uiHandler.obtainMessage(12).sendToTarget();
            MainActivity.uiHandler.removeMessages(2);
            MainActivity.uiHandler.sendEmptyMessageDelayed(2,6 * 1000);
            preparedListener.playerThread.handler.removeMessages(7);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
