/*
 * A bare Android service whose lifecycle callbacks only log. The static MANAGER and ENGINE fields
 * are process-wide holders that stay null until some code assigns them.
 */
package com.zenrator.tivoliradio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.zenrator.playback.stream.StreamPlaybackEngine;
import com.zenrator.radio.data.DialManager;

public class BackgroundService extends Service
{
	private static final String TAG = "TivoliRadioService";

	public static DialManager MANAGER = null;
	public static StreamPlaybackEngine ENGINE = null;

	public BackgroundService() { super(); }

	@Override
	public void onCreate()
	{
		Log.i(TAG, "onCreate");
		super.onCreate();
	}
	@Override
	public void onDestroy()
	{
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		Log.i(TAG, "onBind");
		// Returning null means clients cannot bind, so the service can only be started.
		return null;
	}
}
