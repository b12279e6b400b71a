/*
 * Callbacks DialManager sends about dial changes, loading, fetch errors, stations and the logo.
 */
package com.zenrator.radio.data;

import android.graphics.Bitmap;

public interface IDialNotificationListener {
	public void onDialChange();
	public void onDialLoading(String name);
	public void onDialError(int retryCount);
	public void onStationChange(int newStation);
	public void onLogoOneChange(Bitmap logo, String targetUrl);
}
