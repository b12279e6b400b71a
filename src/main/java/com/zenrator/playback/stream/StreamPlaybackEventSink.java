/*
 * No-op listener the engine installs by default, so its events can be dispatched without a
 * registered listener.
 */
package com.zenrator.playback.stream;

public class StreamPlaybackEventSink implements IStreamPlaybackEventListener
{
	public void onReady(){}
	public void onConnecting(){}
	public void onBuffering(){}
	public void onPlaying(){}
	public void onError(){}
}
