/*
 * Tracks one dial's load and can query a per-dial URL, taken from the config, for it. loadDial()
 * sends the query only when the dial is not complete yet. The reply and any error come back
 * through the IWebServiceResponseHandler methods, which log them.
 */
package com.zenrator.radio.data;

import android.util.Log;

import com.zenrator.tivoliradio.RadioServiceConfig;
import com.zenrator.ws.IWebServiceResponseHandler;
import com.zenrator.ws.WebServiceClient;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioDialLoader implements IWebServiceResponseHandler {
	public static final int STATE_BARE = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_READY = 2;
	
	
	private static final String TAG = "TivoliRadio";

	private int mState = STATE_BARE;
	private RadioDial mDial = null;
	private DialManager mManager = null;
	
	public RadioDialLoader(RadioDial d, DialManager manager) {
		mDial = d;
		mManager = manager;
	}

	public void loadDial(RadioServiceConfig config) {
		// The URL is built and logged even when the query below is skipped.
		String dialQuery = config.getSystemDialQueryUrl(mDial.getDialId()); 
		Log.i(TAG, "loading dial: " + mDial.getDialId() + " by query: " + dialQuery);

		if (!mDial.isComplete()) {
		    WebServiceClient client = new WebServiceClient();
		    client.queryService(dialQuery, this);
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		Log.i(TAG, "have dial response: " + response);

		try {
			// A reply without a genre object is logged as a parse error.
			JSONObject dialData = response.getJSONObject("genre");
		} catch (JSONException e) {
			Log.e(TAG, "TivoliRadio error parsing playlist response from playlist query ");
		}
	}

	@Override
	public void onError() {
		Log.e(TAG, "Error loading dial data for dial: " + mDial.getDialId());
	}

}
