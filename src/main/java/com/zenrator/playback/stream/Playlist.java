/*
 * Base playlist holding the stream URLs, a read cursor and the result handler; subclasses fill the
 * list from a background fetch. Used directly, its run needs no network and lists the given URL
 * itself three times. nextStream hands out entries in order and returns null once the cursor
 * passes the end; the cursor is never reset.
 */
package com.zenrator.playback.stream;

import java.util.ArrayList;

public class Playlist implements Runnable
{
	private static final String TAG = "TivoliRadio";
	private static final int MIN_PLAYLIST_SIZE = 3;
	
	private int mStreamPos = 0;
	protected ArrayList<String> mPlaylist;
	protected Thread mRunner;
	protected IPlsPlaylistResultHandler mHandler;
	protected String mUrl;
	
	public static boolean canPlay( String url )
	{
		return true;
	}
	
	public Playlist( String url )
	{		
		mUrl = url;
		mPlaylist = new ArrayList<String>();		
	}
	
	public void setEventListener( IPlsPlaylistResultHandler handler )
	{
		mHandler = handler;
	}
	
	public void removeEventListener()
	{
		mHandler = null;
	}
	
	public void prepareAsync()
	{
		mRunner = new Thread(this);
		mRunner.start();
	}
	
	public void run()
	{
		mPlaylist.add( mUrl );
		mPlaylist.add( mUrl );
		mPlaylist.add( mUrl );
		if( mHandler!=null )
			mHandler.onPlaylistFetchSuccess();
		mRunner = null;
	}
	
	public String nextStream()
	{
		String streamUrl;
		
		if( mStreamPos >= mPlaylist.size() )
			streamUrl = null;
		else
		{
			streamUrl = mPlaylist.get(mStreamPos);
			mStreamPos++;
		}

		return streamUrl;	
	}
}
