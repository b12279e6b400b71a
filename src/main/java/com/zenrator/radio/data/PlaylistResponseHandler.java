/*
 * Parses the default playlist reply for DialManager in three steps: the genre station lists, the
 * marketing interval and the marketing image list. Each step has its own try, so a missing or
 * malformed part is logged and skipped without stopping the others. A failed request goes to
 * onDefaultDialFetchError, which marks the manager for another query.
 */
package com.zenrator.radio.data;

import android.util.Log;

import com.zenrator.ws.IWebServiceResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistResponseHandler implements IWebServiceResponseHandler {

	private static final String TAG = "TivoliRadio";
	private DialManager mEventSink;

	public PlaylistResponseHandler(DialManager manager) {
		mEventSink = manager;
	}

	@Override
	public void onError() {
		Log.e(TAG, "Dance: error fetching the playlist web response");
		
		mEventSink.onDefaultDialFetchError();
	}

	@Override
	public void onResponse(JSONObject response) {
		Log.i(TAG, "Dance: have the stations response");

		try {
			JSONArray genres = response.getJSONArray("genres");
			JSONObject stations = response.getJSONObject("stations");

			int count = genres.length();
			for (int i = 0; i < count; i++) {
				String genreName = genres.getString(i);
				// Each genre name has to be a key of the stations object; a missing key ends the
				// loop, and the genres already passed on are kept.
				JSONArray genreStations = stations.getJSONArray(genreName);

				mEventSink.onGenreDetailResponse(genreName, genreStations);
			}
		} catch (JSONException e) {
			Log.e(TAG, "TivoliRadio error parsing playlist response from playlist query ");
		}
		
		try {
			int interval = response.getInt("marketing_interval");
			mEventSink.onImageIntervalResponse(interval);
		}
		catch (JSONException e) {
			Log.w(TAG, "TivoliRadio error parsing marketing interal from playlist response");
		}
		
		try {
		    JSONArray dynamicImages = response.getJSONArray("marketing");
		    mEventSink.onDynamicImagesResponse(dynamicImages);
		} catch (JSONException e) {
			Log.w(TAG, "TivoliRadio error parsing dynamic images from playlist response");
		}
		
		
	}
}
