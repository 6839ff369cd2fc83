// Stand-in for the AppBrain ad SDK (com.appbrain): an interstitial that shows no ad and says in
// the Android log what it was asked to do.
package com.appbrain;

import android.content.Context;
import android.util.Log;

public class InterstitialBuilder {

	public static InterstitialBuilder create() {
		return new InterstitialBuilder();
	}

	public InterstitialBuilder setAdId(AdId adId) {
		return this;
	}

	public InterstitialBuilder preload(Context context) {
		Log.i(AppBrain.TAG, "interstitial preloaded");
		return this;
	}

	public boolean show(Context context) {
		Log.i(AppBrain.TAG, "interstitial shown");
		return true;
	}
}
