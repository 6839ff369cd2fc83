// Stand-in for the AppBrain ad SDK (com.appbrain): no ad network is reached and no ad is shown;
// each call only says in the Android log what it was asked to do.
package com.appbrain;

import android.content.Context;
import android.util.Log;

public class AppBrain {
	static final String TAG = "AppBrain";

	public static void init(Context context) {
		Log.i(TAG, "init");
	}
}
