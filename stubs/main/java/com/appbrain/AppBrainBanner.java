// Stand-in for the AppBrain ad SDK (com.appbrain): an empty banner view that shows no ad and says
// in the Android log when it is asked for one.
package com.appbrain;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AppBrainBanner extends View {

	public AppBrainBanner(Context context) {
		super(context);
	}

	public void requestAd() {
		Log.i(AppBrain.TAG, "banner ad requested");
	}
}
