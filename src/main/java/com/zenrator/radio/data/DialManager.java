/*
 * Holds the list of radio dials and the current dial and station indexes, and reports changes to
 * one listener. The constructor starts a web query for the default playlist.
 * PlaylistResponseHandler parses the reply and calls back onGenreDetailResponse, which builds or
 * refills one dial per genre, and the marketing callbacks, which feed the ad rotator. A failed
 * query sets mError, so the next broadcastState() queries again instead of reporting.
 */
package com.zenrator.radio.data;

import android.graphics.Bitmap;
import android.util.Log;

import com.zenrator.tivoliradio.Ad;
import com.zenrator.tivoliradio.MarketingRotator;
import com.zenrator.tivoliradio.RadioServiceConfig;
import com.zenrator.ws.WebServiceClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialManager {
	private static final String TAG = "TivoliRadio";

	/**
	 * -1 means no dial is selected; it stays -1 until selectDial runs.
	 */
	private int mCurrentDialIndex = -1;
	private int mCurrentStationIndex = -1;
	public int playingDial;
	public int playingStation;

	private ArrayList<RadioDial> mDials;
	private HashMap<String, RadioDialLoader> mLoadingDials;

	/**
	 * The constructor installs a do-nothing sink, so notify calls work before any listener is set.
	 */
	private IDialNotificationListener mEventSink = null;
	private RadioServiceConfig mConfig;
	private WebServiceClient mClient = null;
	private Bitmap mLogoOne = null;
	private String mLogoOneTarget = null;
	
	public boolean displayGenreList;
	private boolean mError = false;
	/**
	 * Counts query attempts, the first one included, and is passed to onDialError.
	 */
	private int mRetryCount = 0;

	private MarketingRotator _adManager;

	public DialManager(MarketingRotator adManager) {

		_adManager = adManager;
		mConfig = new RadioServiceConfig();
		// Runs before queryForDefaults so mEventSink is set when the query's callbacks reach it.
		removeEventListener();
		mDials = new ArrayList<RadioDial>();
		mLoadingDials = new HashMap<String, RadioDialLoader>();
		queryForDefaults();
	}

	public MarketingRotator getAdManager() {
		return _adManager;
	}

	public void queryForDefaults() {
		mRetryCount++;
		// Each attempt clears the last one's error; onDefaultDialFetchError() sets it again.
		mError = false;
		PlaylistResponseHandler handler = new PlaylistResponseHandler(this);
		// Each attempt uses a fresh client and response handler.
		mClient = new WebServiceClient();
		mClient.queryService(mConfig.getDefaultQueryUrl(), handler);
	}
	
	public void setEventListener(IDialNotificationListener dl) {
		mEventSink = dl;
	}

	public void removeEventListener() {
		mEventSink = new DialNotificationEventSink();
	}
	
	public void broadcastState() {
		// While the last fetch failed, nothing is broadcast; the state goes out on a later call
		// after a successful attempt.
		if (mError) {
			queryForDefaults();
			return;
		}
		if (mLogoOne != null) {
			mEventSink.onLogoOneChange(mLogoOne, mLogoOneTarget);
		}
		if (mCurrentDialIndex != -1) {
			notifyDialChange();
			// Sent even when no station is chosen, as -1.
			mEventSink.onStationChange(mCurrentStationIndex);
		}
	}
	
	/**
	 * The lookup ignores case, so a genre sent again refills its existing dial. A new dial's id is
	 * its list position; for example, the third dial added gets id 2.
	 */
	public void dialFromJSON(String name, JSONArray stations) throws JSONException   {
		RadioDial rd = findDial(name);
		if (rd == null) {
			rd = new RadioDial();
			rd.setId(mDials.size());
			mDials.add(rd);
		}
		rd.populate(name, stations);
		// With no dial selected yet, every loaded genre triggers onDialChange; otherwise only a
		// refill of the current dial does.
		if (mCurrentDialIndex == mDials.indexOf(rd) || mCurrentDialIndex == -1) {
			notifyDialChange();
		}
	}
	
	public void onDefaultDialFetchError() {
		mError = true;
		try {
			// Blocks the calling thread for one second before the listener hears of the failure.
			Thread.sleep(1000);
		} catch (InterruptedException e) { 
		}
		mEventSink.onDialError(mRetryCount);
	}
	
	public void selectDial(int dialIndex) {
		Log.i(TAG, "Switching to dial: " + dialIndex);
		// Stored even when it can't be used yet, so a later dialFromJSON for that position still
		// notifies.
		mCurrentDialIndex = dialIndex;
		if (mDials.size() == 0) {
			// not ready
			return;		
		}
		// -1 (no dial) selects nothing, even once the dials are loaded.
		if (mDials.size() <= mCurrentDialIndex || mCurrentDialIndex < 0) {
			// not ready
			return;
		}
		RadioDial rd = mDials.get(mCurrentDialIndex);
		if (rd.isComplete()) {
			notifyDialChange();
		} else {
			Log.e(TAG, "Dial not ready on switch.");
		}
	}

	public RadioDial getDialAtIndex(int index) {
		// An index at or past the end returns null; with 3 dials, index 3 gives 3 < 4 and so null.
		if (mDials.size() < index + 1) {
			return null;
		}
		return mDials.get(index);
	}

	public void setCurrentStation(int newStation) {
		if (mCurrentDialIndex < 0) {
			return;
		}
		// Setting the same station again sends nothing, and setting -1 clears the choice silently.
		if (mCurrentStationIndex == newStation) {
			return;
		}
		mCurrentStationIndex = newStation;
		if (mCurrentStationIndex > -1) {
			this.mEventSink.onStationChange(mCurrentStationIndex);
		}
	}
	
	public int getCurrentStation() {
		return mCurrentStationIndex;
	}
	
	public String getCurrentStationUrl() {
		// A set station index has to point into the current dial's stations.
		return (mCurrentStationIndex == -1) ? null
				: getCurrentDial().getStations()[mCurrentStationIndex].getUrl();
	}

	private void notifyDialChange() {
		this.mEventSink.onDialChange();
	}

	@SuppressWarnings("unused")
	private void notifyDialLoading(String dialId) {
		this.mEventSink.onDialLoading(dialId);
	}

	public RadioDial getCurrentDial() {
		Log.i(TAG, "DialManager::getCurrentDial().  dial index: " 
				+ mCurrentDialIndex + "  dials size " + mDials.size());
		if (mCurrentDialIndex < 0 || mCurrentDialIndex >= mDials.size()) {
			return null;
		}
		return mDials.get(mCurrentDialIndex);
	}

	public int getCurrentDialIndex() {
		return mCurrentDialIndex;
	}

	public boolean isCurrentDial(int index) {
		// -1 never counts as current.
		return (index == mCurrentDialIndex && index != -1);
	}
	
	public RadioDial findDial(String dialId) {
		int dialsCount = mDials.size();
		for (int i = 0; i < dialsCount; i++) {
			RadioDial d = mDials.get(i);
			// Case-insensitive match, so "Jazz" finds a dial named "jazz".
			if (d.getDialId().toLowerCase().equals(dialId.toLowerCase())) {
				return d;
			}
		}
		return null;
	}
	
	/*----------------------------------------------------------
	 * callbacks from the PlaylistResponseHandler
	 ---------------------------------------------------------*/
	void onGenreDetailResponse(String genreName, JSONArray stations) {
		Log.i(TAG, "DanceMainActivity::onGenreDetailResponse().");
		try {
			dialFromJSON(genreName, stations);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "oGenreDetailResponse error: " + e.getMessage());
		}
	}

	void onDynamicImagesResponse(JSONArray ads) {
		Log.i(TAG, "TivoliRadio image response ");			
		try {
			// A genre_image_url and genre_url pair overrides image_url and target_url.
			// mLogoOneTarget ends up holding the last ad's target. A parse error stops the loop,
			// and ads already added stay.
			for(int i = 0; i < ads.length(); i++) {
				JSONObject ad = ads.getJSONObject(i);
				String imgUrl = ad.getString("image_url");
				mLogoOneTarget = ad.getString("target_url");
				if (ad.has("genre_image_url") ) {
					imgUrl = ad.getString("genre_image_url");
					mLogoOneTarget = ad.getString("genre_url");
				}
				_adManager.addAd(new Ad(imgUrl, mLogoOneTarget));
			}
		} catch (JSONException e) {
			Log.i(TAG, "TivoliRadio error parsing marketing spec: " + e.getMessage());
		}
	}
	
	void onImageIntervalResponse(int interval) {
		_adManager.setInterval(interval);
	}

	void onUserGenresResponse(JSONArray genres) {
	}
}
