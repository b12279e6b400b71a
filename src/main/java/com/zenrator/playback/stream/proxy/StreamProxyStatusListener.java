/*
 * Callbacks through which each StreamProxy reports connection progress and failures.
 */
package com.zenrator.playback.stream.proxy;

public interface StreamProxyStatusListener {
  public void onTimeout();
  public void onError();
  public void onBuffering();
  public void onConnecting();
}
