/*
 * Drives the radio's single screen, where ten shared buttons show either the list of dials
 * (genres) or the stations of the current dial, and touches on them select a dial or start, switch
 * or stop a stream. The playback engine and dial manager sit in static fields of the background
 * service so they outlive the activity: onCreate creates them only when absent, onStart binds this
 * activity as their event listener, and onStop unbinds it and drops the references. Engine and
 * dial callbacks become status text or highlight changes through the UI driver, and a timer
 * returns timed displays to Ready. The playing dial, playing station and genre-list mode are saved
 * to the bundle, to the dial manager and to private preferences.
 */
package com.zenrator.tivoliradio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrator.playback.stream.IStreamPlaybackEventListener;
import com.zenrator.playback.stream.StreamPlaybackEngine;
import com.zenrator.radio.data.DialManager;
import com.zenrator.radio.data.IDialNotificationListener;
import com.zenrator.radio.data.RadioDial;
import com.zenrator.radio.data.RadioStation;
import com.zenrator.ws.WebServiceClient;

import java.util.Timer;

public class TivoliRadioMainActivity 
	extends Activity 
	implements IStreamPlaybackEventListener, IDialNotificationListener
{
	private static final String TAG = "TivoliRadio";
	private static TivoliRadioMainActivity FIRST_INSTANCE = null;
	/**
	 * Matches the -1 that updateDial, setActiveStationButton and setCurrentStation treat as
	 * meaning no selection.
	 */
	private static final int STATIONS_NONE_SELECTED = -1;	
	
	private ImageView mStopButton;
	private ProgressBar mActionStatus;
	private View mBrowserView;
	private View mMainView;
	private Button mBackToGenresButton;
	private TextView mDialLabel;
	/**
	 * Index of the dial whose station is playing; together with mPlayingStation it decides which
	 * button is highlighted.
	 */
	private int mPlayingDial = STATIONS_NONE_SELECTED;
	private int mPlayingStation = STATIONS_NONE_SELECTED;
	/**
	 * Drawable ids for the highlighted and normal button states, indexed the same way as
	 * mStationButtons.
	 */
	private int mActiveBackgrounds[];
	private int mStaticBackgrounds[];
	private Button mStationButtons[];
	private AsyncUIDriver mUiDriver;
	private Timer mUiTimeoutTimer;
	private WebView mWebBrowser;
	/**
	 * Target of the current marketing image, either an http(s) URL or a genre: link, set by
	 * setAreaOneImage.
	 */
	private String mMarketingLinkTarget;
	private MarketingRotator mAdManager;
	private StreamPlaybackEngine mPlaybackEngine;
	private DialManager mDialManager;
	private Thread mAdManagerThread;
	/**
	 * True while the buttons list dials (genres); false while they list the current dial's
	 * stations.
	 */
	private boolean mDisplayGenreList;
	private View mSplashView;
	private RadioServiceConfig mConfig = new RadioServiceConfig();
	private WebServiceClient mClient;
	
	/**
	 * Outer-instance reference used by the anonymous listeners; it is the same object as
	 * TivoliRadioMainActivity.this.
	 */
	private TivoliRadioMainActivity mRunner = this;
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) { 
		super.onSaveInstanceState(savedInstanceState);
		Log.i(TAG,"TivoliRadioMainActivity::onSaveInstanceState()");
		// onRestoreInstanceState reads none of these bundle keys; onStart restores from the
		// manager copies below while a stream plays, and onCreate reads the preferences.
		savedInstanceState.putInt("PlayingDial", mPlayingDial);
		savedInstanceState.putInt("PlayingStation", mPlayingStation);
		savedInstanceState.putBoolean("GenreListScreen", mDisplayGenreList);
		// The manager is released in onStop, which may run before this.
		if(mDialManager != null) {
			mDialManager.playingDial = mPlayingDial;
			mDialManager.playingStation = mPlayingStation;
			mDialManager.displayGenreList = mDisplayGenreList;
		}
		// A private, per-activity preferences file; commit writes synchronously.
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("PlayingDial", mPlayingDial);
		editor.putInt("PlayingStation", mPlayingStation);
		editor.putBoolean("GenreListScreen", mDisplayGenreList);
		editor.commit();
	} 
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) { 
		super.onRestoreInstanceState(savedInstanceState);
		Log.i(TAG,"TivoliRadioMainActivity::onRestoreInstanceState()");
	} 
	
	private View.OnTouchListener mSwitchGenreListener = new View.OnTouchListener() {
		public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
			Log.i(TAG, "TivoliRadio switch genre pressed");
			// Only the press is handled; other touch phases return false so they are not consumed.
			if(event.getActionMasked() != MotionEvent.ACTION_DOWN) {
				 return false;
			}			
			// Enters genre mode; updateDial(-1) then highlights the playing dial if a station is
			// playing.
			if(mDisplayGenreList == false) {
				mDisplayGenreList = true;
				mRunner.updateDial(-1);
			}			
			return(true);
		}
	};

	private View.OnTouchListener mMarketingListener = new View.OnTouchListener() {
		public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
			Log.i(TAG, "TivoliRadio marketing image touched");
			if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
				return false;
			}
			Log.i(TAG, "TivoliRadio image target = " + mMarketingLinkTarget);			
			if(mMarketingLinkTarget != null) {
				String[] tokens = mMarketingLinkTarget.toLowerCase().split("/");
				if(tokens[0].equals("http:") || tokens[0].equals("https:")) {
					mBrowserView.setVisibility(View.VISIBLE);
					mMainView.setVisibility(View.GONE);
					mWebBrowser.loadUrl(mMarketingLinkTarget);
					mWebBrowser.getSettings().setJavaScriptEnabled(true);
				} else if(tokens[0].equals("genre:")) {
					RadioDial d = mDialManager.findDial(tokens[2]);
					if(d != null) {
						mDialManager.selectDial(d.getId());
						// Without a station index, the dial is shown and the view then switches to
						// its station list.
						if(tokens.length == 3) {
							mRunner.updateDial(d.getId());
							mDisplayGenreList = false;
							mRunner.updateDial(-1);
						} else {
							// With a station index, the view switches to that dial's stations and
							// the station starts, as a station button press would.
							int i = Integer.parseInt(tokens[3]);
							mDisplayGenreList = false;
							mRunner.getDialManager().setCurrentStation(i);
							String url = mRunner.getDialManager().getCurrentStationUrl();
							if(url != null) {
								Log.i(TAG, " playing station at index: " + i + " with url: " + url);
								mPlaybackEngine.setStream(url);
								mPlaybackEngine.play();
								mPlayingStation = i;
								mPlayingDial = mRunner.getDialManager().getCurrentDialIndex();
							}
							mRunner.updateDial(i);						
						}
					}
				}
			}
			return(true);
		}
	};
	
	private View.OnTouchListener mBrowserBackListener = new View.OnTouchListener() {
		public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
			Log.i(TAG, "TivoliRadio browser back touched");
			if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
				return false;
			}			
			mBrowserView.setVisibility(View.GONE);
			mMainView.setVisibility(View.VISIBLE);			
			return(true);
		}
	};
	
	private View.OnTouchListener mStopListener = new View.OnTouchListener() {
		public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
			Log.i(TAG, "TivoliRadio stop back touched");
			if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
				return false;
			}
			// Stopping also clears the highlight and playing indices, clears the manager's current
			// station and shows Ready; the 500 ms timer then sets Ready once more.
			mPlaybackEngine.stop();
			mRunner.reset();
			mRunner.getDialManager().setCurrentStation(-1);
			scheduleUiStatus("Ready", 500);	
			mPlayingStation = STATIONS_NONE_SELECTED;
			mPlayingDial = STATIONS_NONE_SELECTED;
			return(true);
		}
	};
	
	private View.OnTouchListener mStationSelectListener = new View.OnTouchListener() {
		public boolean onTouch(android.view.View v, android.view.MotionEvent event) 
		{
			// In genre mode, a press selects and highlights the dial, and the release leaves genre
			// mode to show that dial's stations.
			if(mDisplayGenreList) {
				for (int i = 0; i < 10; i++) {
					if (v == mStationButtons[i]) {
						switch(event.getActionMasked()) {
						case MotionEvent.ACTION_DOWN:
							mDialManager.selectDial(i);
							mRunner.updateDial(i);							
							break;
						case MotionEvent.ACTION_UP:
							mDisplayGenreList = false;
							mRunner.updateDial(-1);
							// The dial is recorded as playing only while nothing plays, so the
							// dial of an active stream keeps its highlight.
							if(!mPlaybackEngine.isPlaying()) {
								mPlayingDial = i;
							}
							break;
						default:
							// Other phases such as move or cancel are not consumed.
							return(false);
						}
					}
				}
			} else {
				if(event.getActionMasked() != MotionEvent.ACTION_DOWN) {
					return( false );
				}			
				for (int i = 0; i < 10; i++) {
					if (v == mStationButtons[i]) {
						// cs is the playing station only when the playing dial is the current one,
						// otherwise -1, so a press on another dial never counts as pressing the
						// playing station.
						int cs = mRunner.getDialManager().isCurrentDial(
								mPlayingDial) == true ? mPlayingStation : -1;
	
						// Playback stops before either branch. Example: with station 2 playing on
						// the current dial, pressing button 2 gives cs == i and just stops, while
						// pressing 5 starts station 5.
						mPlaybackEngine.stop();
						mRunner.reset();
						if (cs != i) {
							// If we are currently playing a stream and if this 
							// station is the current playing station then need to
							// stop, otherwise, restart a stream.
							mRunner.getDialManager().setCurrentStation(i);
	
							String url = mRunner.getDialManager().getCurrentStationUrl();
							// With a null URL nothing plays, and the indices stay cleared by
							// reset.
							if(url != null) {
								Log.i(TAG, " playing station at index: " + i + " with url: " + url);
								mPlaybackEngine.setStream(url);
								mPlaybackEngine.play();
								mPlayingStation = i;
								mPlayingDial = mRunner.getDialManager().getCurrentDialIndex();
							}					
						} else {
							mRunner.getDialManager().setCurrentStation(-1);
							scheduleUiStatus("Ready", 500);	  		
							mPlayingStation = STATIONS_NONE_SELECTED;
						}
					} 
				}
			}
			return(true);
	  	}
	};
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {   
		Log.i(TAG,"TivoliRadioMainActivity::onCreate()");
		super.onCreate(savedInstanceState);
		
		mUiTimeoutTimer = new Timer();

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.main);

		mBackToGenresButton = ((Button)findViewById(R.id.btnBackToGenreList));		
		mBackToGenresButton.setVisibility(View.INVISIBLE);
		
		mDialLabel = ((TextView)findViewById(R.id.labelGenre));
		
		mActionStatus = (ProgressBar)findViewById(R.id.actionStatus);
		mActionStatus.setVisibility(View.INVISIBLE);
		
		mSplashView = findViewById(R.id.viewSplash);
		mMainView = findViewById(R.id.viewMain);
		mBrowserView = findViewById(R.id.viewBrowser);
		mWebBrowser = (WebView)findViewById(R.id.webBrowserView);  
		mWebBrowser.getSettings().setLoadWithOverviewMode(true); 
		mWebBrowser.getSettings().setUseWideViewPort(true);  
		
		mStopButton = (ImageView)findViewById(R.id.btnStop);

		mUiDriver = new AsyncUIDriver(this);
				
		// The screen is assumed to have exactly ten buttons; loops below use the fixed count 10 or
		// the array length.
		mStationButtons = new Button[10];

		mActiveBackgrounds = new int[10];
		mStaticBackgrounds = new int[10];

		// Initialize station buttons.
		mStationButtons[0] = (Button)findViewById(R.id.btnStation01);
		mActiveBackgrounds[0] = R.drawable.stationbutton_on;
		mStaticBackgrounds[0] = R.drawable.stationbutton_off;
		mStationButtons[1] = (Button)findViewById(R.id.btnStation02);
		mActiveBackgrounds[1] = R.drawable.stationbutton_on;
		mStaticBackgrounds[1] = R.drawable.stationbutton_off;
		mStationButtons[2] = (Button)findViewById(R.id.btnStation03);
		mActiveBackgrounds[2] = R.drawable.stationbutton_on;
		mStaticBackgrounds[2] = R.drawable.stationbutton_off;
		mStationButtons[3] = (Button)findViewById(R.id.btnStation04);
		mActiveBackgrounds[3] = R.drawable.stationbutton_on;
		mStaticBackgrounds[3] = R.drawable.stationbutton_off;
		mStationButtons[4] = (Button)findViewById(R.id.btnStation05);
		mActiveBackgrounds[4] = R.drawable.stationbutton_on;
		mStaticBackgrounds[4] = R.drawable.stationbutton_off;
		mStationButtons[5] = (Button)findViewById(R.id.btnStation06);
		mActiveBackgrounds[5] = R.drawable.stationbutton_on;
		mStaticBackgrounds[5] = R.drawable.stationbutton_off;
		mStationButtons[6] = (Button)findViewById(R.id.btnStation07);
		mActiveBackgrounds[6] = R.drawable.stationbutton_on;
		mStaticBackgrounds[6] = R.drawable.stationbutton_off;
		mStationButtons[7] = (Button)findViewById(R.id.btnStation08);
		mActiveBackgrounds[7] = R.drawable.stationbutton_on;
		mStaticBackgrounds[7] = R.drawable.stationbutton_off;
		mStationButtons[8] = (Button)findViewById(R.id.btnStation09);
		mActiveBackgrounds[8] = R.drawable.stationbutton_on;
		mStaticBackgrounds[8] = R.drawable.stationbutton_off;
		mStationButtons[9] = (Button)findViewById(R.id.btnStation10);
		mActiveBackgrounds[9] = R.drawable.stationbutton_on;
		mStaticBackgrounds[9] = R.drawable.stationbutton_off;

		for (int i = 0; i < 10; i++)	{	  
			mStationButtons[i].setOnTouchListener(mStationSelectListener);
		}
		
		// Start the background service...
		Intent serv = new Intent(this, BackgroundService.class);
		startService(serv);		
		
		// The engine and manager live in static fields of the service, so a re-created activity
		// reuses the existing stream and dials.
		if(BackgroundService.ENGINE == null) {
			BackgroundService.ENGINE = new StreamPlaybackEngine();
		}
		
		// On first creation, the marketing rotator runs on its own thread and is wrapped in a new
		// dial manager, and the saved dial and genre mode are read from preferences.
		if(BackgroundService.MANAGER == null) {

       	 	mAdManager = new MarketingRotator(mUiDriver);
       	 	BackgroundService.MANAGER = new DialManager(mAdManager);

       	 	mAdManagerThread = new Thread(mAdManager);
       	 	mAdManagerThread.start();

       	 	SharedPreferences settings = getPreferences(MODE_PRIVATE);
       	 	mPlayingDial = settings.getInt("PlayingDial", STATIONS_NONE_SELECTED);
       	 	mPlayingStation = settings.getInt("PlayingStation", STATIONS_NONE_SELECTED);
       	 	Log.i(TAG, "  RESTORED DIAL:    " + mPlayingDial);
       	 	Log.i(TAG, "  RESTORED STATION: " + mPlayingStation);
       	 	mPlayingStation = STATIONS_NONE_SELECTED; // reset so as not to confused UI.
       	 	// We still need the playing dial if saved in our shared prefs.
       	 	mDisplayGenreList = settings.getBoolean("GenreListScreen", true);
       	 	// Selects the restored dial, or -1 when none was saved.
       	 	BackgroundService.MANAGER.selectDial(mPlayingDial);
       	 	
		} else {
			// When the manager already exists, its rotator is reused and the screen starts in
			// genre mode.
			mAdManager = BackgroundService.MANAGER.getAdManager();
        	mDisplayGenreList = true;
		}
		
        mPlaybackEngine = BackgroundService.ENGINE;
        mDialManager    = BackgroundService.MANAGER;

		((Button)findViewById(R.id.btnBackToGenreList)).setOnTouchListener(mSwitchGenreListener);	
		((ImageView)findViewById(R.id.dynamicAreaOne)).setOnTouchListener(mMarketingListener);
		findViewById(R.id.btnBrowserBack).setOnTouchListener(mBrowserBackListener);
		mStopButton.setOnTouchListener(mStopListener);
		
		// The splash shows for 3000 ms, after which UiDisplayTimeout sets Ready.
		scheduleUiStatus("Splash", 3000);
		mBrowserView.setVisibility(View.GONE);
		mMainView.setVisibility(View.VISIBLE);		
    }
	
    /**
     * Clears the highlighted button through the UI driver and forgets the playing dial and
     * station; the engine is not stopped here.
     */
    public void reset() {
    	mUiDriver.setActiveStation(-1);
    	mPlayingDial = STATIONS_NONE_SELECTED;
		mPlayingStation = STATIONS_NONE_SELECTED;
    }
    
    /**
     * Ready (in any case), Playing and Stopping end the splash and hide the spinner, and any other
     * text, such as Splash or Buffering..., shows the spinner. The stop button is visible only for
     * Playing.
     */
    public void setStatus(String status) {
    	Log.i(TAG,"setStatus: " + status);
    	if(status != null) {
    		if(status.equalsIgnoreCase("Ready") || status.equals("Playing") || status.equals("Stopping")) {
    			mActionStatus.setVisibility(View.INVISIBLE);
    			mSplashView.setVisibility(View.GONE);    			
    			mMainView.setVisibility(View.VISIBLE);
    		} else {
    			mActionStatus.setVisibility(View.VISIBLE);
    		}
    	   	if(status.equals("Playing")) {
        		mStopButton.setVisibility(View.VISIBLE);
    		} else {
    			mStopButton.setVisibility(View.INVISIBLE);
    		}
    	}    	
    }
    
    /**
     * Resets every button to the normal background and color, then highlights buttonIndex.
     * buttonIndex must be -1, which highlights none, or 0..9.
     */
    public void setActiveStationButton(int buttonIndex) {
  	  Log.i(TAG, "setActiveStationButton: " + buttonIndex);
  	  for (int i = 0; i < 10; i++) {
  		  mStationButtons[i].setBackgroundResource(mStaticBackgrounds[i]);
  		  mStationButtons[i].setTextColor(getResources().getColor(R.color.button_normal));
  	  }
  	  if(buttonIndex != -1) {
  		  mStationButtons[buttonIndex].setBackgroundResource(mActiveBackgrounds[buttonIndex]);
  		  mStationButtons[buttonIndex].setTextColor(getResources().getColor(R.color.button_active));
  	  }
    }
    
    public void nextDial() {
    	
    }
    public void previousDial() {
    	
    }
    
    public DialManager getDialManager() {
    	return(mDialManager);
    }
    
    /**
     * Relabels the buttons for the current mode and highlights one. Buttons past the end of the
     * dial or station list are blanked and disabled. In station mode, selection is ignored.
     */
    public void updateDial(int selection) {
    	RadioDial dial;
    	if(mDisplayGenreList) {
    		mDialLabel.setText("Genre");
    		mBackToGenresButton.setVisibility(View.INVISIBLE);	
    		// Need to make sure both buttons and dials have same count
    		// and order.
    		for (int i = 0; i < mStationButtons.length; i++) {
    			dial = mDialManager.getDialAtIndex(i);
    			if(dial != null) {
    				mStationButtons[i].setText(dial.getDisplayName());
    				mStationButtons[i].setEnabled(true);
    			} else {
    				mStationButtons[i].setText("");
    				mStationButtons[i].setEnabled(false);
    			}
    		}
    		int station = selection;
    		// Example: selection -1 with station 3 playing on dial 1 highlights button 1, while
    		// with nothing playing it highlights none.
    		if (selection == -1) {
    			if (mPlayingStation != STATIONS_NONE_SELECTED) {
    				station = mPlayingDial;
    			}
    		}
    		setActiveStationButton(station);
    	} else {
    		mBackToGenresButton.setVisibility(View.VISIBLE);
    		dial = mDialManager.getCurrentDial();
    		if(dial != null) {
	    		mDialLabel.setText(dial.getDisplayName());
	    		RadioStation stations[] = dial.getStations();
	    		int max = mStationButtons.length;
	    		for (int i = 0; i < max; i++) {
	    			// A dial with a null station array blanks every button.
	    			if(stations != null && i < stations.length) {
	    				mStationButtons[i].setText(stations[i].getName());	
	    				mStationButtons[i].setEnabled(true);
	    			} else {
	    				mStationButtons[i].setText("");
	    				mStationButtons[i].setEnabled(false);
	    			}
	    		}
	    		int station = -1;
	    		// Highlight the playing station only if it belongs to the current dial.
	    		if (mPlayingDial == mDialManager.getCurrentDialIndex()) {
	    			station = mPlayingStation;
	    		}		
				setActiveStationButton(station);
    		}
    	}
    }
    
    /**
     * A null image keeps the previous bitmap, but the link target is still replaced.
     */
    public void setAreaOneImage(Bitmap image, String target) {    	
    	if(image != null) {
    		((ImageView)findViewById(R.id.dynamicAreaOne)).setImageBitmap(image);	
    	}
    	mMarketingLinkTarget = target;
    }    

    AsyncUIDriver getUiDriver() {
    	return (mUiDriver);
    }
    
    /**
     * A cancelled Timer cannot be reused, so a new one is made; cancelling first drops any pending
     * Ready reset from an earlier timed status. A delay of 0 keeps the status until the next call.
     */
    private void scheduleUiStatus(String status, int delay) {
    	mUiTimeoutTimer.cancel();
    	mUiTimeoutTimer = new Timer();
    	mUiDriver.setStatus(status);
    	// If doing a fixed display, wait for the supplied delay
    	// and then reset the UI back to ready.
    	if(delay > 0) {
    		mUiTimeoutTimer.schedule(new UiDisplayTimeout(mUiDriver), delay);
    	}
    }
    
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	   	Log.i(TAG,"TivoliRadioMainActivity::onNewIntent()");
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG,"TivoliRadioMainActivity::onDestroy()");
	}
	@Override
	public void onPause() {
	   	super.onPause();
		Log.i(TAG,"TivoliRadioMainActivity::onPause()");
	}
	@Override
	public void onResume() {
		super.onResume();
		// While nothing plays, the splash is shown again for 3 s on every resume.
		if(!mPlaybackEngine.isPlaying())
		{
			mSplashView.setVisibility(View.VISIBLE);
			scheduleUiStatus("Splash", 3000);
		}
		Log.i(TAG,"TivoliRadioMainActivity::onResume()");
	}
	@Override
	public void onStop() {		
		super.onStop();
		// Unbind the event listeners here; they are restored in onStart.
		if(mPlaybackEngine != null && mDialManager != null) {
			mPlaybackEngine.removeEventListener();
			mDialManager.removeEventListener();
			mPlaybackEngine = null;
			mDialManager = null;
		}
		Log.i(TAG,"TivoliRadioMainActivity::onStop()");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reattaches to the service's shared objects, which onStop nulled.
		mPlaybackEngine = BackgroundService.ENGINE;
		mDialManager = BackgroundService.MANAGER;
		// The rotator gets this instance's UI driver so that marketing images reach the current
		// activity.
		mAdManager = mDialManager.getAdManager();
		mAdManager.setUiDriver(mUiDriver);
		if(mPlaybackEngine != null && mDialManager != null) {
			mPlaybackEngine.setEventListener(this);
			mPlaybackEngine.broadcastState();
			mDialManager.setEventListener(this);
			// The dial, station and genre mode are taken from the manager, where
			// onSaveInstanceState stored them, only while playing; otherwise the values from
			// onCreate remain.
			if(mPlaybackEngine.isPlaying()) {
				mPlayingStation = mDialManager.playingStation;
				mDisplayGenreList = mDialManager.displayGenreList;
				mPlayingDial = mDialManager.playingDial;
			}
			updateDial(-1);
		} else {
			Log.e(TAG,"No playback engine and dial manager instances");
		}
		Log.i(TAG,"TivoliRadioMainActivity::onStart()");
	}
	@Override
	public void onRestart() {
		super.onRestart();
		Log.i(TAG,"TivoliRadioMainActivity::onRestart()");		
	}
	
	@Override
	public void onDialChange()
	{
		Log.i(TAG, "onDialChange");
    	mUiDriver.notifyDialChange();
	}
	
	@Override
	public void onDialLoading(String dialName)
	{
		mUiDriver.notifyDialLoading(dialName);
	}
	
	@Override
	public void onStationChange(int index) 
	{
		Log.i(TAG, "onStationChange: " + index);
		// An index of -1 from the manager means no station, so the highlight and playing indices
		// are cleared.
		if(index == -1) {
			reset();
		} else {
			mRunner.getUiDriver().setActiveStation(index);
		}
	}
	@Override
	public void onLogoOneChange(Bitmap logo, String action)
	{
		mUiDriver.setImageOne(logo, action);
	}
	
	@Override
	public void onDialError(int errorCount) {
    	String status = "Connecting.";
    	// Adds errorCount % 5 extra dots, so the text cycles: 7 errors give 'Connecting...' and 5
    	// give 'Connecting.'. The manager then queries for defaults again.
    	for(int i = 0; i < (errorCount % 5); i++) {
    		status += ".";
    	}
    	scheduleUiStatus(status, 0);
    	
    	if(mDialManager != null)
    	{
    		mDialManager.queryForDefaults();
    	}
	}
	public void onReady() {
    	scheduleUiStatus("Ready",0);
	}
	public void onPlaying() {
		scheduleUiStatus("Playing",0);
	}
	public void onError() {
		int error = mPlaybackEngine.getLastError();
		Log.e(TAG, " TivoliRadioMainActivity::onError: " + error);
		// Codes 1 and 3 get their own messages and any other code gets the generic one; a delay of
		// 0 keeps the text until the next status.
		if(error == 1) {
	    	scheduleUiStatus("Timed Out connecting to station...", 0);
		} else if(error == 3) {
	    	scheduleUiStatus("Connection Problem.  Retrying...", 0);
		} else {
			scheduleUiStatus("Unable to connect to station...", 0);    	    			
		}
	}
	public void onConnecting() {
    	scheduleUiStatus("Connecting...", 0);
	}
	public void onTimeout() {
    	scheduleUiStatus("Connection Timed Out", 0);
		// Unlike onError, a timeout also clears the highlighted button and the playing indices.
		reset();
	}
	public void onBuffering() {
    	scheduleUiStatus("Buffering...",0);
	}
}
