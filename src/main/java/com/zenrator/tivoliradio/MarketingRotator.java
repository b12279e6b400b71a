/*
 * Cycles through the added ads on its own thread, giving one to the UI driver every interval
 * seconds. With no ads it polls every 100 ms, and it exits when the thread is interrupted.
 */
package com.zenrator.tivoliradio;

import java.util.ArrayList;

public class MarketingRotator implements Runnable
{
	private ArrayList<Ad> _ads = new ArrayList<Ad>();
	private int _index = 0;
	private int _timeout = 60;//seconds
	private AsyncUIDriver _driver = null;

	public MarketingRotator(AsyncUIDriver driver)
	{
		_driver = driver;
	}

	public void setUiDriver(AsyncUIDriver driver)
	{
		_driver = driver;
	}

	public void setInterval(int val)
	{
		_timeout = val;
	}

	public void addAd(Ad ad)
	{
		_ads.add(ad);
	}

	public void run()
	{
		boolean shouldExit = false;

		while (shouldExit == false)
		{
			if (_ads.size() > 0)
			{
				Ad nextAd = _ads.get(_index);
				_index++;
				// Wraps to the start; with three ads the index runs 0, 1, 2, 0.
				if (_index == _ads.size())
				{
					_index = 0;
				}

				_driver.setImageOne(nextAd);
			}

			try
			{
				// _timeout is in seconds; the default 60 sleeps 60000 ms.
				Thread.sleep((_ads.size() == 0) ? 100 : _timeout * 1000);
			}
			catch (InterruptedException exc)
			{
				shouldExit = true;
			}
			
		}
	}
}
