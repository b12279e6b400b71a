/*
 * One dial: a genre name used as both id and display name, plus the stations parsed from its JSON
 * list. populate() may run again on the same dial and replaces the station array. Stations
 * RadioStation rejects are left out, so the array can be shorter than the JSON list. isComplete()
 * turns true after the first populate that finishes.
 */
package com.zenrator.radio.data;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioDial {
	private static final String TAG = "TivoliRadio";
	
	private String mGenreId;
	private String mDisplayName;
	private RadioStation[] mStations; 
	private int mId;
    private boolean mInitialized = false;
    
    public void setId(int val) {
    	mId = val;
    }
    
    public int getId() {
    	return mId;
    }
    public static RadioDial fromJSON(String name, JSONArray stations) {
    	RadioDial rd = new RadioDial();
    	try {
    		rd.populate(name,  stations);
    	} catch(JSONException e) {
    		// Any parse failure gives null rather than a half-filled dial.
    		rd = null;
    	}
    	return rd;
    }
    
    public void populate(String name, JSONArray stations) throws JSONException {
        mGenreId = name;
        mDisplayName = name;
        
        Log.i(TAG, "populating station list for genre: " + mGenreId);
		ArrayList<RadioStation> st = new ArrayList<RadioStation>();
        int stationsCount = stations.length();
        for (int j = 0; j < stationsCount; j++) {
            // A non-object entry throws here, after the names are set but before mStations or
            // mInitialized change.
            JSONObject station = stations.getJSONObject(j);
            
            RadioStation rs = RadioStation.fromJSON(station);
            if (rs != null) {
            	st.add(rs);
            }
        }
        
        // convert array list to array of stations
        mStations = st.toArray(new RadioStation[] { });
        mInitialized = true;
    }
    
    public String getDialId() {
    	return mGenreId;
    }

    public String getDisplayName() {
    	return mDisplayName;
    }
	
	public boolean isComplete() {
		return mInitialized;
	}
    
	public RadioStation[] getStations() {
		return mStations;
	}

}
