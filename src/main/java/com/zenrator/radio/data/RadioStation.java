/*
 * One station parsed from a JSON object, holding its first stream URL, its name, and an id equal
 * to the name until setId changes it.
 */
package com.zenrator.radio.data;

import android.util.Log;
import android.widget.Button;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioStation {
	private String mId;
	private String mName;
	private String mUrl;
	private Button mButton;

	public static RadioStation fromJSON(JSONObject station) {
		RadioStation rs = new RadioStation();

		// Null stands for a station that is flagged off or lacks a required field.
		if (!rs.fromJSONObject(station)) {
			rs = null;
		}
		return rs;
	}

	public boolean fromJSONObject(JSONObject station) {
		boolean result = false;
		try {
			// Skip stations flagged as not for android; stations without
			// the android field are kept.
			if (!station.has("android") || station.getBoolean("android")) {
				JSONArray streams = station.getJSONArray("streams");
				// Only the first stream URL is kept; an empty streams array throws, and the
				// station is rejected.
				mUrl = streams.getString(0);
				mName = station.getString("name");
				mId = mName;
				result = true;
			}
		} catch (JSONException e) {
			Log.e("Dance", "Dance error: " + e.getMessage());
		}
		return result;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getName() {
		return mName;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getId() {
		return this.mId;
	}
}
