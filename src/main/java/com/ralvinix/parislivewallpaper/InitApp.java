/*
 * Application subclass whose onCreate only runs the framework's default startup.
 */
package com.ralvinix.parislivewallpaper;

import android.app.Application;

public class InitApp extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
