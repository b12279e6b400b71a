package com.zenrator.ws;

import org.json.JSONObject;

/**
 * Result of one WebServiceClient query, delivered on the client's own thread.
 */
public interface IWebServiceResponseHandler {
	public void onResponse(JSONObject response);
	public void onError();
}
