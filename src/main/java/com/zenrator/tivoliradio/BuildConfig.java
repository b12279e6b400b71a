package com.zenrator.tivoliradio;

/**
 * Contains constants specific to the building
 * process and debug behaviors
 */
public final class BuildConfig
{
	public final static boolean DEBUG = false;
}
