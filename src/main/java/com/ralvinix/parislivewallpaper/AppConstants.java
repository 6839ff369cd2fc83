/*
 * Holds two public static string keys that other code can read.
 */
package com.ralvinix.parislivewallpaper;

public class AppConstants
{
	public static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";
	public static final String MC = "YOUR_MC_KEY";
}
