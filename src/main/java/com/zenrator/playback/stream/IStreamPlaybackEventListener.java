/*
 * Callbacks through which the playback engine reports its state changes and errors.
 */
package com.zenrator.playback.stream;

public interface IStreamPlaybackEventListener
{
	public void onReady();
	public void onConnecting();
	public void onBuffering();
	public void onPlaying();
	public void onError();
}
