/*
 * Plays an internet radio stream: setStream picks a playlist type from the URL, and play starts
 * its background fetch. Each fetched stream URL is served by a new local StreamProxyServer, whose
 * localhost address is handed to one Android MediaPlayer. Callbacks from the playlist thread, the
 * proxy and the player all funnel into setState, which notifies the listener only when the state
 * changes. Errors pass through a transient error state that notifies onError, records a code for
 * getLastError, falls back to no stream and detaches playlist callbacks. setStream is then needed
 * again before play.
 */
package com.zenrator.playback.stream;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.zenrator.playback.stream.proxy.StreamProxyServer;
import com.zenrator.playback.stream.proxy.StreamProxyStatusListener;

public class StreamPlaybackEngine implements MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, StreamProxyStatusListener, IPlsPlaylistResultHandler {
	
	public static final int NO_ERROR = -1;
	public static final int ERROR_BAD_STREAM_URL = 0;
	public static final int ERROR_CONNECTION_TIMEOUT = 1;
	public static final int ERROR_UNRECOGNIZED_STREAM_DATA = 2;
	public static final int ERROR_DROPPED_RETRYING = 3;
	public static final int ERROR_STREAM_DOWN = 4;
	
	private static final int MIN_PORT = 8280;
	private static final int MAX_PORT = 8290;
	private static final int MAX_RETRIES = 3;
	/**
	 * Passed to setState only; setState replaces it with STATE_NO_STREAM at once, so the isX
	 * queries never see it.
	 */
	private static final int TRANSIENT_STATE_ERROR = 100;
	
	private static final int STATE_NO_STREAM = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_CONNECTING = 2; 
	private static final int STATE_BUFFERING = 3;
	private static final int STATE_PLAYING = 4;
	
	private static final String TAG = "TivoliRadio";
	private int mState = STATE_NO_STREAM;
	private IStreamPlaybackEventListener mEventSink = null;
	private int mLastError = NO_ERROR;
	private MediaPlayer mPlayer = null;
	private StreamProxyServer mProxy = null;
	private Playlist mPlaylist;
	private int mPort = MIN_PORT;
	private int mRetryCount = 0;
	
 	public StreamPlaybackEngine()
	{
		super();
		// Installs the no-op sink, so events raised before setEventListener are dispatched without
		// null checks.
		this.removeEventListener();
		
		mPlayer =  new MediaPlayer();
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnBufferingUpdateListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnPreparedListener(this);
    }
 	
 	/**
 	 * Repeats the callback for the current state without changing it; the no-stream state has no
 	 * callback.
 	 */
 	public void broadcastState()
 	{
		if( mState==STATE_READY ) 				mEventSink.onReady();
		else if( mState==STATE_CONNECTING ) 	mEventSink.onConnecting();
		else if( mState==STATE_BUFFERING ) 		mEventSink.onBuffering();
		else if( mState==STATE_PLAYING ) 		mEventSink.onPlaying();
 	}

	public void setStream( String streamSpec )
	{
		Log.i( TAG, "StreamPlaybackEndine::setStream: " + streamSpec );
		// Only specs starting with 'http', in any case, are accepted. M3U is tested first, so a
		// URL containing both '.m3u' and '.pls' is read as M3U.
		if( streamSpec.length()>0 && streamSpec.toLowerCase().startsWith("http") )
		{
			if( M3UPlaylist.canPlay(streamSpec) )
				mPlaylist = new M3UPlaylist(streamSpec);
			else if( PlsPlaylist.canPlay(streamSpec))
				mPlaylist = new PlsPlaylist(streamSpec);
			else
				mPlaylist = new Playlist(streamSpec);
			
			mPlaylist.setEventListener(this);
			// Nothing is fetched yet; play starts the fetch, and its own
			// setState(STATE_CONNECTING) then fires no second onConnecting.
			this.setState( STATE_CONNECTING );
		}
		else
		{
			this.throwBadStreamError();
		}
	}
	
	public void play()
	{
		Log.i( TAG, "play" );
		if( mState == STATE_NO_STREAM )
		{
			this.throwBadStreamError();
		}
		else
		{
			this.setState(STATE_CONNECTING);
			// Each call starts a new fetch thread that appends to the same playlist. Because the
			// read cursor is kept, the next nextStream returns the entry after the last one used.
			mPlaylist.prepareAsync();
		}
	}
	
	public synchronized void stop()
	{
		Log.i( TAG, "StreamPlaybackEndine::stop" );
		if( mState == STATE_PLAYING )
		{
			if( mProxy!=null )
				mProxy.kill();
			
			mPlayer.reset();
		}
		else if( mState == STATE_CONNECTING )
		{
			if( mProxy!=null )
				mProxy.kill();
			
			try {
				mPlayer.reset();	
			}
			catch( Exception e ) { }
			
		}
		else if( mState == STATE_BUFFERING )
		{
			if( mProxy!=null )
				mProxy.kill();
			
			mPlayer.reset();
		}
		
		// Moving to no stream fires no listener callback. Together with the detached handler
		// below, it makes late fetch results start nothing.
		this.setState(STATE_NO_STREAM);
		
		if( mPlaylist!=null )  //Stop receiving playlist callbacks.
			mPlaylist.removeEventListener();
	}
	
	public boolean isReady()
	{
		return (mState == STATE_READY );
	}
	
	public boolean isPlaying()
	{
		return (mState == STATE_PLAYING );
	}
	
	public boolean isConnecting()
	{
		return (mState == STATE_CONNECTING );
	}
	
	public boolean isBuffering()
	{
		return (mState == STATE_BUFFERING );
	}
	
	public int getLastError()
	{
		int error = mLastError;
		// Read-and-clear: a second call returns NO_ERROR until another error is recorded.
		mLastError = NO_ERROR;
		
		return error; 
	}
	
	public void setEventListener( IStreamPlaybackEventListener listener )
	{
		mEventSink = listener;
	}
	
	public void removeEventListener()
	{
		mEventSink = new StreamPlaybackEventSink(); 
	}

	protected void setState( int state )
	{
		Log.i( TAG, " StreamPlaybackEngine::setState(): " + state );
		// Repeated requests for the current state are ignored, so listeners see each transition
		// once.
		if( mState != state )
		{
			mState = state;
			
			if( state== STATE_READY ) 				mEventSink.onReady();
			else if( state== STATE_CONNECTING ) 	mEventSink.onConnecting();
			else if( state== STATE_BUFFERING ) 		mEventSink.onBuffering();
			else if( state== STATE_PLAYING ) 		mEventSink.onPlaying();
			else if( state== TRANSIENT_STATE_ERROR )
			{
				mEventSink.onError();
				mState = STATE_NO_STREAM;
				
				if( mPlaylist!=null )  //Stop receiving playlist callbacks.
					mPlaylist.removeEventListener();
			}
		}
	}
	
	protected void throwBadStreamError()
	{
		mLastError = ERROR_BAD_STREAM_URL;
		this.setState(TRANSIENT_STATE_ERROR);
	}

	protected void throwTimeoutError() 
	{	
		mLastError = ERROR_CONNECTION_TIMEOUT;
		this.setState(TRANSIENT_STATE_ERROR);
	}
	
	protected void throwConnectionError() 
	{	
		Log.i( TAG, ".......... throw connection error ");
		
		mLastError = ERROR_STREAM_DOWN;
		this.setState(TRANSIENT_STATE_ERROR);
	}
	
	
	
	
	//***************************************************************** Media Player Listeners ****************************************************************
	
	
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
	{
		Log.e( TAG, " DanceMediaPlayer  StreamPlaybackEngine::onError() what:"+what  +"    extra:"+ extra );
		if( mediaPlayer != null )
			mediaPlayer.reset();
		
		if( mPlayer != null )
			mPlayer.reset();
		
		if( mProxy != null )
			mProxy.kill();
		
		// Any code other than -38 is retried with the next playlist entry; once the list is
		// exhausted, playStream reports the error. Returning true marks the error as handled for
		// MediaPlayer.
		if( what != -38 )
		{
			Log.i(TAG,"Retrying...");
			mLastError = ERROR_CONNECTION_TIMEOUT;
			this.setState( STATE_BUFFERING );
			this.playStream();
		}
		else
		{
			Log.i(TAG,"Not Retrying...");
			this.throwConnectionError();
		}
		
		return true;
    }

 	public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) 
 	{
		Log.d( TAG, " DanceMediaPlayer onBufferingUpdate called --->   percent:" + percent );
	}

	public void onCompletion(MediaPlayer mediaPlayer) 
	{
       Log.d( TAG, " DanceMediaPlayer onCompletion called" );
       // Only a stream that was playing is advanced; play refetches and, with the kept cursor,
       // moves on to the next entry.
       if( mState== STATE_PLAYING )
       {
	       mProxy.kill();
	       mPlayer.reset();
	       mRetryCount = 0; 
	       this.play();  //Skip to the next file
       }
	}

	public void onPrepared(MediaPlayer mediaplayer) 
	{
        Log.d( TAG, " DanceMediaPlayer onPrepared called");
        // Fired once the prepareAsync call in playStream has the proxy stream ready.
        mPlayer.start();
        this.setState(STATE_PLAYING);
	}
	
	//******************************************************* Stream Proxy Listeners ************************************************************

	public void onConnecting() 
	{
		// Proxy status callbacks map one-to-one onto engine states.
		this.setState(STATE_CONNECTING);
	}

	public void onTimeout()
	{
		if( mPlayer!=null )
			mPlayer.reset();
		
		if( mProxy!=null )
			mProxy.kill();
		
		// Records ERROR_CONNECTION_TIMEOUT and drops to no stream after the player is reset and
		// the proxy killed.
		this.throwTimeoutError();
	}
	
	public void onBuffering() 
	{	
		Log.i( TAG, "StreamPlaybackEngine::onBuffering()" );
		this.setState(STATE_BUFFERING);
	}
	
	/**
	 * Reached from the proxy and from onPlaylistFetchError. Java monitors are reentrant, so the
	 * nested call from that synchronized method does not block.
	 */
	public synchronized void onError() 
	{	
		Log.w( TAG, "StreamPlaybackEngine::onError() " );
		// A fresh player with all four listeners replaces the released one before the error is
		// reported.
		mPlayer.release();
		mPlayer = new MediaPlayer();
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnBufferingUpdateListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnPreparedListener(this);
		
		if( mProxy!=null )
			mProxy.kill();
		
		this.throwConnectionError();
	}
	
	//********************************************************* Playlist Listeners ***************************************************************
	
	
	// stop() may run while the fetch thread is on its way here; after it, nothing is started.
	public synchronized void onPlaylistFetchSuccess() 
	{
		if( mState != STATE_NO_STREAM )
			this.playStream();
	}

	public synchronized void onPlaylistFetchError() 
	{
		if( mState != STATE_NO_STREAM )
			this.onError();
	}
	
	
	
	
	//************************************************************* Playback Chunks *******************************************************************
	
	
	
	protected void playStream()
	{
		String streamUrl = null;
		
		// An exhausted playlist ends playback with ERROR_CONNECTION_TIMEOUT rather than retrying
		// further.
		if( (streamUrl=mPlaylist.nextStream()) == null )
		{
			mLastError = ERROR_CONNECTION_TIMEOUT;
			this.setState(TRANSIENT_STATE_ERROR);
		}
		else
		{
			mProxy = new StreamProxyServer( mPort, streamUrl, this );
			this.setState(STATE_CONNECTING);
			
			// A proxy start failure is only logged; the player below still tries the proxy URL.
			try{ mProxy.start(); }
			catch( Exception e )
			{
				Log.e( TAG, " ERROR STARTING PROXY SERVER: " + e.toString() );
				e.printStackTrace();
			}
			
			// Built before the port advances, so it names the port the proxy just took. Ports then
			// cycle from 8280 to 8290, with 8291 wrapping back to 8280.
			String proxyUrl = ("http://localhost:" + mPort + "/stream");
			
			//Increment the Port Value
			if( ++mPort > MAX_PORT )
				mPort = MIN_PORT;
			
			try{
				Log.i( TAG, " Stream URL: " + proxyUrl );
		   		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		 		mPlayer.setDataSource( proxyUrl );
		 		mPlayer.prepareAsync();
		 		Log.i( TAG, "prepare Async Called ");
			}
			catch( Exception ex )
			{
				Log.e( TAG, " StreamPlaybackEngine Error: " + ex.toString() );
				ex.printStackTrace();
			
				mPlayer.reset();
			    mProxy.kill();
			}
		}
	}
}
