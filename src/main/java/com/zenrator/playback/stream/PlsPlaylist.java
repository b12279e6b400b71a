/*
 * Fetches a PLS playlist over HTTP on the thread started by the inherited prepareAsync, storing
 * every line that contains '=' in a name-to-value map, where a repeated name keeps its last value.
 * The NumberOfEntries value is matched case-insensitively and capped at the map size. It sets how
 * many FileN values are copied, in numeric order, into the shared list. Empty and short results
 * are handled as in the M3U fetcher: an error when empty, padding with the first entry otherwise.
 */
package com.zenrator.playback.stream;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class PlsPlaylist extends Playlist implements Runnable
{
	private static final String TAG = "TivoliRadio";
	private static final int MIN_PLAYLIST_SIZE = 3;
	
	public static boolean canPlay( String url )
	{
		return (url.toLowerCase().indexOf(".pls") != -1);
	}
	
	public PlsPlaylist( String url )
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
		int pos;
		URLConnection conn = null;
    	InputStream sin = null;
    	BufferedReader br = null;
    	HashMap<String, String> params = new HashMap<String, String>();
    	int pendingEntries = 0;
    	
    	try
    	{
    		Log.i( TAG, "Fetching pls by url: " + mUrl );
    		URL pls = new URL(mUrl);
    		conn = pls.openConnection();
    		conn.setConnectTimeout(10000);
    		conn.addRequestProperty("User-Agent", "WinampMPEG/5.09");
    		conn.connect();
    		sin = conn.getInputStream();
    		
    		br = new BufferedReader(new InputStreamReader(sin));
    		String responseLine = br.readLine();

    		Log.i( TAG, "PlsFetcher Reading response ");

   			while( responseLine != null )
   			{
   				Log.i( TAG, "PlsFetcher Line: " + responseLine );
   				// Splits at the first '=', so a URL value may itself contain '='. Names keep their
   				// case, so later lookups find only exact 'File1', 'File2' keys.
   				pos = responseLine.indexOf( "=" );
   				if( pos >-1 )
   				{
   					String name = responseLine.substring( 0, pos );
   					String value = responseLine.substring( pos+1 );
   					params.put(name, value);
   					if( name.toLowerCase().equals("numberofentries") )
   						pendingEntries = Integer.parseInt(value.trim());
   				}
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
    	
    	// A playlist cannot hold more entries than it has name=value lines
    	if( pendingEntries > params.size() )
    		pendingEntries = params.size();
    	
    	// Collect File1..FileN; missing entries are skipped, and from index 20 on each one counts toward N
    	int pl = 0;
    	for( int i=1; i <= pendingEntries; i++ )
    	{
    		pl++;
    		String name = "File" + pl;
    		String value = params.get(name);
    		// Example: NumberOfEntries=2 with File1 absent and File2 and File3 present; pl 1 is
    		// missing so i steps back, then pl 2 and 3 are added, giving two entries. From pl 20
    		// on every pass advances i, so the loop ends.
    		if( value == null && pl < 20 )
    		{
    			i--;
    			Log.i( TAG, "PlsPlaylist::unexpected NULL playlist entry.  Applying *hack*" );
    		}
    		else if( value != null )
    		{
    			Log.i( TAG, "PlsPlaylist::Parsed playlist entry: " + value );
    			mPlaylist.add( value );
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
