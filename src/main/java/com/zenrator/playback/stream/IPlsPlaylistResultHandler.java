/*
 * Callbacks a playlist uses to report whether its background fetch produced any streams.
 */
package com.zenrator.playback.stream;

public interface IPlsPlaylistResultHandler
{
	public void onPlaylistFetchSuccess();
	public void onPlaylistFetchError();
}
