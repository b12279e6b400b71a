package com.zenrator.ws;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches a URL on its own thread and hands the body, parsed as a JSON object, to the handler;
 * any failure (connection, HTTP status, bad JSON) calls onError instead.
 */
public class WebServiceClient implements Runnable {
	private static final String TAG = "TivoliRadio";

	private String mUrl;
	private IWebServiceResponseHandler mHandler;

	public void queryService(String url, IWebServiceResponseHandler handler) {
		mUrl = url;
		mHandler = handler;
		new Thread(this).start();
	}

	public void run() {
		JSONObject response;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// getInputStream throws for an error status.
			InputStream sin = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[4096];
				int len;
				while ((len = sin.read(buf)) != -1) {
					body.write(buf, 0, len);
				}
			} finally {
				sin.close();
			}
			response = new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			Log.e(TAG, "WebServiceClient query failed: " + mUrl + " " + e);
			mHandler.onError();
			return;
		}
		mHandler.onResponse(response);
	}
}
