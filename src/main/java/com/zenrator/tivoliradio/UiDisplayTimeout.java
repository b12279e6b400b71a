/*
 * Timer task that, once its delay expires, sets the UI driver's status back to Ready.
 */
package com.zenrator.tivoliradio;

import java.util.TimerTask;

public class UiDisplayTimeout extends TimerTask implements Runnable {
	
	private AsyncUIDriver mDriver;
	
	public UiDisplayTimeout(AsyncUIDriver driver) {
		mDriver = driver;
	}
	
	@Override
	public void run() {
		mDriver.setStatus("Ready");
	}
}
