/*
 * Lets background threads request screen changes and applies them later on the activity's UI
 * thread. Each setter stores a pending value or flag, then posts this object with runOnUiThread.
 * run() applies each pending item to the activity and clears it. The status and image setters
 * share the object lock with run(); the dial and station setters set their flags without it.
 */
package com.zenrator.tivoliradio;

import android.graphics.Bitmap;
import android.util.Log;

public class AsyncUIDriver implements Runnable
{
	private static final String TAG = "TivoliRadio";

	private int mStationId;
	private TivoliRadioMainActivity mContainer;
	private String mStatus = null;
	private Bitmap mImageOne = null;
	private String mImageOneTarget = null;
	private Bitmap mImageTwo = null;

	private boolean mDialChangeQueued = false;
	private boolean mStationSetQueued = false;

	public AsyncUIDriver(TivoliRadioMainActivity container)
	{
		mContainer = container;
	}
	
	public void setActiveStation(int station)
	{
		Log.i(TAG, " AsyncUIDdriver::setActiveStation: " + station);
		// run() looks at the flag, not the id, and mStationId keeps only the newest value. So two
		// calls before run() executes show only the second station.
		mStationSetQueued = true;
		mStationId = station;
		this.mContainer.runOnUiThread(this);
	}

	public synchronized void setStatus(String status)
	{
		Log.i(TAG, "TivoliRadio status change request: " + status);
		if (status.equals("Ready"))
		{
			Log.i(TAG, "where are we?");
		}
		mStatus = status;
		this.mContainer.runOnUiThread(this);
	}

	public synchronized void setImageOne(Bitmap image, String url)
	{
		mImageOne = image;
		mImageOneTarget = url;
		this.mContainer.runOnUiThread(this);
	}

	public void setImageOne(Ad ad)
	{
		// The image may be fetched here, so only the assignments hold the lock that run() takes.
		Bitmap image = ad.getImage();
		synchronized (this)
		{
			mImageOne = image;
			mImageOneTarget = ad.getTargetUrl();
		}
		this.mContainer.runOnUiThread(this);
	}

	public void notifyDialLoading(String dialName)
	{
		//not currently implemented
	}
	
	public void notifyDialChange()
	{
		mDialChangeQueued = true;
		this.mContainer.runOnUiThread(this);
	}

	//applies all queued UI updates on the UI thread
	public synchronized void run()
	{
		Log.i(TAG, "TivoliRadio setting status: " + mStatus);

		// Pending values are cleared once applied. Several posts before the first run() collapse
		// into the latest value, and the later posted runs find nothing left to do.
		if (mStatus != null)
		{
			this.mContainer.setStatus(mStatus);
			mStatus = null;
		}

		// mImageOneTarget is never cleared, but it is only read here and each image setter
		// overwrites it together with the image.
		if (mImageOne != null)
		{
			this.mContainer.setAreaOneImage(mImageOne, mImageOneTarget);
			mImageOne = null;
		}

		if (mDialChangeQueued == true)
		{
			mDialChangeQueued = false;
			this.mContainer.updateDial(-1);	
		}

		if (mStationSetQueued == true)
		{
			mStationSetQueued = false;
			this.mContainer.setActiveStationButton(mStationId);
		}
	}
}
