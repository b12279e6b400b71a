/*
 * Relays one accepted local socket to an upstream stream. It opens the upstream URL, discards the
 * client's request headers and answers with a bare HTTP/1.0 200 status. It then copies upstream
 * bytes to the client in 1024-byte chunks until the upstream ends or stop() clears mRun. Progress
 * and failures go to the server's status listener, and the finally block unregisters the proxy and
 * closes both streams and the socket.
 */
package com.zenrator.playback.stream.proxy;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Relays one upstream stream to a single local client connection.
 */
public class StreamProxy implements Runnable {
	private static final String TAG = "TivoliRadio";
	private static final String CRLF = "\r\n";

	private Socket mSocket;
	private String mStreamUrl;
	/**
	 * Cleared by stop() from another thread or at upstream end; it is checked only between reads,
	 * so a blocked read still finishes first.
	 */
	private volatile boolean mRun = true;
	private StreamProxyServer mServer;

	public StreamProxy(StreamProxyServer server, Socket s, String streamUrl) {
		Log.i(TAG, "TivoliRadio Accepted connection.  Streaming from: " + streamUrl);
		mSocket = s;
		mStreamUrl = streamUrl;
		mServer = server;
	}

	// asks this proxy to stop streaming
	public void stop() {
		Log.i(TAG, " StreamProxy::stop() ");
		mRun = false;
	}

	@Override
	public void run() {
		InputStream  sin  = null;
		OutputStream sout = null;
		
		Log.i(TAG, " SteramProxy::run() ");
		// Registered before anything can fail, so the server's kill() can stop this proxy; the
		// finally block removes it again.
		mServer.registerProxy(this);
		
		try {
			mServer.getStatusListener().onConnecting();

			// open connection with the upstream server
			URL url = new URL(mStreamUrl);
			URLConnection urlConn = url.openConnection();
			// Limits only the connect, to 6 seconds; a timeout there reaches the
			// SocketTimeoutException catch and onTimeout().
			urlConn.setConnectTimeout(6000);

			urlConn.addRequestProperty("User-Agent", "WinampMPEG/5.09");
			setIcyMetadataHeader(urlConn);

			urlConn.connect();

			sin = urlConn.getInputStream();

			sout = mSocket.getOutputStream();
			
			// We've accepted a connection from a client, read from their request.
			InputStream din = mSocket.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(din));
			String requestLine = br.readLine();
			// Reads and drops the client's request lines up to the blank line that ends the
			// headers, or to end of input.
			while (requestLine != null) {
				if (requestLine.length() == 0) {
					break;
				}
				requestLine = br.readLine();
			}
			// send the standard headers back to the client
			String statusLine = "HTTP/1.0 200 OK" + CRLF;
			sout.write(statusLine.getBytes());
			sout.write(CRLF.getBytes());
			
			Log.i(TAG, "TivoliRadio wrote response headers");

			byte[] buf = new byte[1024];
			int len = 0;
			int total = 0;
			boolean bufCalled = false;
			
			sin = urlConn.getInputStream();
			while (mRun) {
				len = sin.read(buf);
				
				// Fires once, on the read after the first bytes were relayed, since the first pass
				// still sees total 0.
				if (total > 0 && !bufCalled) {
					mServer.getStatusListener().onBuffering();
					bufCalled = true;
				}
				
				if (len >= 0) {
					sout.write(buf, 0, len);
					total += len;
				} else {
					mRun = false;
				}
			}
			// nothing was streamed before the proxy stopped
			if (total == 0) {
				mServer.getStatusListener().onError();
			}

		} catch (SocketTimeoutException e) {
			mServer.getStatusListener().onTimeout();
		} catch (SocketException e) {
			// Other socket errors end streaming with only a log line and no listener call.
			Log.e(TAG, " StreamPoxy thread interrupted. e: " + e.toString());
		} catch (Exception e) {
			Log.e(TAG, " StreamPoxy error. e: " + e.toString());
			mServer.getStatusListener().onError();
		} finally {
			mServer.removeProxy(this);
			
			try {
				if (sin != null) {
					sin.close();
				}
				if (sout != null) {
					sout.close();
				}
				mSocket.close();
			} catch (Exception e) {
			}
		}
	}
	
	/*
	 * Ask the upstream server not to send stream metadata.
	 */
	private void setIcyMetadataHeader(URLConnection conn) {
		conn.addRequestProperty("Icy-MetaData", "0");
	}

}
