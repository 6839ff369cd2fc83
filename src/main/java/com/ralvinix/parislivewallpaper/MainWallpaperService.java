/*
 * Hosts the wallpaper as a libGDX live wallpaper service. On creation it saves the default display
 * and the service itself in static fields, configures libGDX for OpenGL ES 1.x with touch input,
 * and starts a WallpaperRenderEngine subclass as the application listener.
 */
package com.ralvinix.parislivewallpaper;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;

public class MainWallpaperService extends AndroidLiveWallpaperService {
	
	/**
	 * Both statics stay null until onCreateApplication runs.
	 */
	public static Display display=null;
	public static MainWallpaperService instance=null;
	
	public static final String SHARED_PREFS_NAME="adv_lwp_settings";
	
		@Override
		public void onCreateApplication() {
			super.onCreateApplication();
			
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		    display = wm.getDefaultDisplay();     
		    instance=this;

			//gdx
			AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
	        cfg.useGL20 = false;    // use OpenGL ES 1.x
	        // Touch events are forwarded to the renderer.
	        cfg.getTouchEventsForLiveWallpaper = true;

	  		ApplicationListener l=new LWPListener(getApplicationContext());
			// initialize hands the listener and configuration to the libGDX backend.
			initialize(l, cfg);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();

		}
		
		/**
		 * Adds the wallpaper listener interface to the render engine; its preview-state and offset
		 * callbacks do nothing, so home-screen scrolling does not move the scene.
		 */
		public static class LWPListener extends WallpaperRenderEngine implements AndroidWallpaperListener {

			public LWPListener(Context c) {
				super(c);
			}
			public void previewStateChange(boolean isPreview) {}
			public void offsetChange(float xOffset, float yOffset, float xOffsetStep,float yOffsetStep, int xPixelOffset, int yPixelOffset) {}
		}
}
