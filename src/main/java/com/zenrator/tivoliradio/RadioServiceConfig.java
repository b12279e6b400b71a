/*
 * Supplies query URLs: default and system-dial queries return the same fixed URL whatever genreId
 * is, and the user-dial query returns null.
 */
package com.zenrator.tivoliradio;

public class RadioServiceConfig
{
	public static final String SERVICE_URL = "http://www.radio-stations.example/app/stations.json";

	public String getDefaultQueryUrl()
	{
		return SERVICE_URL;
	}

	public String getSystemDialQueryUrl(String genreId)
	{
		return SERVICE_URL;
	}

	public String getUserDialQueryUrl()
	{
		return null;
	}
}
