// Stand-in for the Unity Ads SDK (com.unity3d.ads.android): no ad network is reached and no video
// is played. No video is ready unless a test's own call to setVideoReady makes one; each call says
// in the Android log what it was asked to do.
package com.unity3d.ads.android;

import android.app.Activity;
import android.util.Log;

public class UnityAds {
	static final String TAG = "UnityAds";
	private static boolean videoReady = false;

	public static void setVideoReady(boolean ready) {
		videoReady = ready;
	}

	public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
		Log.i(TAG, "init game " + gameId);
	}

	public static void setDebugMode(boolean debugMode) {
	}

	public static void setTestMode(boolean testMode) {
	}

	public static void changeActivity(Activity activity) {
	}

	public static boolean canShow() {
		return videoReady;
	}

	public static boolean canShowAds() {
		return videoReady;
	}

	public static boolean show() {
		Log.i(TAG, "video shown");
		return true;
	}
}
