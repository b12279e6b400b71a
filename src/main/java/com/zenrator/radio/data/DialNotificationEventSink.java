/*
 * Listener whose every callback does nothing, so DialManager's notifications are dropped when no
 * listener is set.
 */
package com.zenrator.radio.data;

import android.graphics.Bitmap;

public class DialNotificationEventSink implements IDialNotificationListener {
	public void onDialChange() {}

	public void onLogoOneChange(Bitmap logo, String target) {}

	public void onStationChange(int stationIndex) {	}
	
	public void onDialLoading(String dialId) {}

	public void onDialError(int retryCount) { }
}
