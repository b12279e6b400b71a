package com.zenrator.tivoliradio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * One marketing image and the link it opens. The image is fetched on the first getImage call,
 * which the rotator makes from its own thread, never the UI thread.
 */
public class Ad
{
	private static final String TAG = "TivoliRadio";

	private String _imageUrl;
	private String _targetUrl;
	private Bitmap _image = null;

	public Ad(String imageUrl, String targetUrl)
	{
		_imageUrl = imageUrl;
		_targetUrl = targetUrl;
	}

	/**
	 * Null while the image can't be had; a later call tries again.
	 */
	public Bitmap getImage()
	{
		if (_image == null)
		{
			try
			{
				InputStream sin = new URL(_imageUrl).openStream();
				try
				{
					_image = BitmapFactory.decodeStream(sin);
				}
				finally
				{
					sin.close();
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, "TivoliRadio unable to fetch ad image: " + _imageUrl + " " + e);
			}
		}
		return _image;
	}

	public String getTargetUrl()
	{
		return _targetUrl;
	}
}
