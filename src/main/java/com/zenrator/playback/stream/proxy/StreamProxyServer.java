package com.zenrator.playback.stream.proxy;

import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
* Proxy server thread for one stream.  Each accepted local connection is
* served by its own StreamProxy thread.
*/
public class StreamProxyServer extends Thread {
  // whether the server should keep running
  private volatile boolean mRun = true;
  private int mProxyPort;
  private static final String TAG = "TivoliRadio";
  private String mStreamUrl;
  // Volatile like mRun: kill() clears mRun then reads mSocket, run() sets mSocket then reads mRun,
  // so at least one of them sees the other's write and closes the socket.
  private volatile ServerSocket mSocket;
  private Set<StreamProxy> mHandlers;
  private StreamProxyStatusListener mStatusListener;

  public StreamProxyServer(int proxyPort, String streamUrl, 
      StreamProxyStatusListener statusSink) {
    mProxyPort = proxyPort;
    mStreamUrl = streamUrl;
    // Proxy threads add and remove themselves while kill() copies the set from another thread.
    mHandlers = Collections.synchronizedSet(new HashSet<StreamProxy>());
    mStatusListener = statusSink;
  }

  /**
   * Closing the server socket makes a blocked accept() throw, which ends run(); every registered
   * proxy is then asked to stop.  If the socket is not bound yet, run() closes it once bound.
   */
  public void kill() {
    Log.i(TAG, " StreamProxyServer::kill()  for server port: " + mProxyPort);
    
    mRun = false;
    try {
      if (mSocket != null) {
        mSocket.close();
      }
    } catch (IOException e) {
      Log.e(TAG, " failed to close socket " + e.toString());
      e.printStackTrace();
    }

    try {
      // Iterates over a copy because each proxy removes itself from the set as it finishes.
      StreamProxy[] proxies = mHandlers.toArray(new StreamProxy[] {} );
      for (int i = 0; i < proxies.length; i++) {
        proxies[i].stop();
      }
    } catch (Exception e) {
      Log.e(TAG, " error " + e.toString());
      e.printStackTrace();
    }
  }

  public void registerProxy(StreamProxy handler) {
    mHandlers.add(handler);
  }

  public void removeProxy(StreamProxy handler) {
    mHandlers.remove(handler);
  }
  
  public StreamProxyStatusListener getStatusListener() {
    return mStatusListener;
  }

  @Override
  public void run() {

    try {
      Log.i(TAG, "TivoliRadio Starting stream server on port: " + mProxyPort);
      // If binding fails mSocket stays null, so a running server's accept() below throws and the
      // catch calls kill().
      mSocket = new ServerSocket(mProxyPort);
      // kill() ran before or during the bind, so it found no socket to close.
      if (!mRun) {
        mSocket.close();
      }
    } catch (IOException e) {
      Log.e(TAG, "TivoliRadio Error: unable to start server on port: " + mProxyPort);
    }
    
    try {
      while (mRun) {
        Socket s = mSocket.accept();
        // Each client gets its own thread, and all of them relay the same stream URL.
        StreamProxy handler = new StreamProxy(this, s, mStreamUrl);
        Thread thread = new Thread(handler);
        thread.start();
      }
    } catch (Exception e) {
      Log.e(TAG, "TivoliRadio server interrupted. e: " + e.toString());
      e.printStackTrace();
      // Any accept failure, including the one caused by kill() closing the socket, stops the
      // server and all proxies.
      kill();
    }

  }

}
