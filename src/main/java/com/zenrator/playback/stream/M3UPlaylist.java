/*
 * Fetches an M3U playlist over HTTP on the thread started by the inherited prepareAsync, and adds
 * each line not starting with '#' to the shared list as a stream URL. Reading stops at end of
 * input or at the first empty line, so entries after a blank line are ignored. An empty list
 * reports a fetch error. A short list is padded with copies of its first entry before success is
 * reported through the handler.
 */
package com.zenrator.playback.stream;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class M3UPlaylist extends Playlist implements Runnable
{
	private static final String TAG = "TivoliRadio";
	private static final int MIN_PLAYLIST_SIZE = 3;
	
	public static boolean canPlay( String url )
	{
		// Case-insensitive substring test anywhere in the URL, so a query such as '?f=a.M3U' also
		// matches.
		return (url.toLowerCase().indexOf(".m3u") != -1);
	}
	
	public M3UPlaylist( String url )
	{
		super(url);
	}
	
	public void run() 
	{
		this.fetchPlaylist();
		mRunner = null;
	}
	
	private void fetchPlaylist()
	{
		URLConnection conn = null;
    	InputStream sin = null;
    	BufferedReader br = null;
    	
    	try
    	{
    		Log.i( TAG, "Fetching m3u by url: " + mUrl );
    		URL m3u = new URL(mUrl);
    		conn = m3u.openConnection();
    		conn.setConnectTimeout(6000);
    		conn.addRequestProperty("User-Agent", "WinampMPEG/5.09");
    		conn.connect();
    		sin = conn.getInputStream();
    		
    		br = new BufferedReader(new InputStreamReader(sin));
    		String responseLine = br.readLine();

    		Log.i( TAG, "M3UFetcher Reading response ");

   			while( responseLine != null && responseLine.length() != 0 )
   			{
   				Log.i( TAG, "M3UFetcher Line: " + responseLine );
   				
   				if( responseLine.trim().startsWith( "#" )==false )
   					mPlaylist.add( responseLine );
   				
   				responseLine = br.readLine();
   			}
    	}
    	catch( Exception e )
    	{
    		if( mHandler!=null )
    			mHandler.onPlaylistFetchError();
    	}
        finally {
        	if( sin!=null )
        	{
        		try {
					sin.close();
				} catch (IOException e1) {
					//Failed to close the stream
				}
        	}
        }
    	
    	if( mPlaylist.size()==0 )
		{
	    	if( mHandler!=null )
	    		mHandler.onPlaylistFetchError();
		}
		else
		{
			//Pad short playlists by repeating the first entry.
			if( mPlaylist.size() < MIN_PLAYLIST_SIZE )
			{
				// With one entry, index runs from 1 to 3 and three copies are added; with two
				// entries, two copies are added, so a padded list holds four entries.
				int index = mPlaylist.size();
		    	while( index <= MIN_PLAYLIST_SIZE )
		    	{
		    		mPlaylist.add( mPlaylist.get(0) );
		    		index++;
		    	}
			}
	    	
	    	if( mHandler!=null )
	    		mHandler.onPlaylistFetchSuccess();
		}
    	
	}
}
