/*
 * Settings screen for the wallpaper that shows ads and passes preference changes to the renderer.
 * onCreate loads the preference XML, sets up AppBrain and Unity Ads, wires the sponsored button
 * and shows an interstitial at once. While the screen is resumed, each preference change copies
 * every setting into static fields of WallpaperRenderEngine and then rebuilds its background and
 * particles. The Unity listener callbacks are all empty.
 */
package com.ralvinix.parislivewallpaper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.appbrain.AdId;
import com.appbrain.AppBrain;
import com.appbrain.InterstitialBuilder;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class MainPreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,IUnityAdsListener{	
	
	private InterstitialBuilder interstitialBuilder;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  // The preferences must be loaded first, or findPreference below returns null and setting
		  // its click listener fails.
		  addPreferencesFromResource(R.xml.adv_lwp_settings);
		 
		// AppBrain is initialised before the interstitial builder is created and preloaded.
		AppBrain.init(this);
		interstitialBuilder= InterstitialBuilder.create()
				.setAdId(AdId.DEFAULT)
				.preload(this);
		
		
		//unity
		UnityAds.init(this, "46573", this);
        // Debug and test modes follow BuildConfig.DEBUG, which is false here.
        UnityAds.setDebugMode(BuildConfig.DEBUG);
        UnityAds.setTestMode(BuildConfig.DEBUG);
		
		 Preference btnSponsored = findPreference("btnSponsored");
		 btnSponsored.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        	
	        	

				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Prefer a Unity video ad, fall back to the AppBrain interstitial
					// Unity is used only when both checks pass; otherwise the preloaded AppBrain
					// interstitial is shown.
					if(UnityAds.canShow() && UnityAds.canShowAds())
					{
						UnityAds.show();
					}
					else
					{
						interstitialBuilder.show(MainPreferencesActivity.this);
					}
					return true;
				}
			});
		 // The preloaded interstitial is shown each time this activity is created, before any
		 // click.
		 interstitialBuilder.show(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs,String key) {
		// Every tracked setting is reread on each change, whichever key changed, so the renderer's
		// fields always match the stored preferences.
		WallpaperRenderEngine.acc_enable=prefs.getBoolean("acc_enable", true);

        WallpaperRenderEngine.water_enable=prefs.getBoolean("water_enable", false);

        // List values are stored as strings, so the default "2" becomes a ripple size of 4; a
        // non-numeric value would throw NumberFormatException.
        WallpaperRenderEngine.ripple_size=Integer.parseInt(prefs.getString("ripple_size", "2"))*2;

        WallpaperRenderEngine.fly_count=Integer.parseInt(prefs.getString("fly_count", "5"));
        WallpaperRenderEngine.fly_size=Integer.parseInt(prefs.getString("fly_size", "4"));
        WallpaperRenderEngine.random_drops_enable=prefs.getBoolean("random_drops_enable", false);

        WallpaperRenderEngine.fly_soapbubble1 = prefs.getBoolean("fly_soapbubble1", false);
        WallpaperRenderEngine.fly_soapbubble2 = prefs.getBoolean("fly_soapbubble2", false);

         WallpaperRenderEngine.fly_star1 = prefs.getBoolean("fly_star1", true);
        WallpaperRenderEngine.fly_star2 = prefs.getBoolean("fly_star2", false);
        WallpaperRenderEngine.fly_star3 = prefs.getBoolean("fly_star3", false);

        // Particles are enabled when any of the five bubble or star flags is on.
        WallpaperRenderEngine.fly_enable=WallpaperRenderEngine.fly_soapbubble1||WallpaperRenderEngine.fly_soapbubble2||WallpaperRenderEngine.fly_star1||WallpaperRenderEngine.fly_star2||WallpaperRenderEngine.fly_star3;
        // The background is set before updateParticles runs, so the particles are rebuilt using
        // the new settings.
        WallpaperRenderEngine.setBackground(Integer.parseInt(prefs.getString("background_img", "1")));
		WallpaperRenderEngine.updateParticles();
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	}
	
	@Override
    protected void onResume() {
        super.onResume(); 
        // The listener is registered only between onResume and onPause, so changes are forwarded
        // only while this screen is in front.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        UnityAds.changeActivity(this);
    }

    @Override
    protected void onPause() {
    	super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

	/**
	 * The Unity Ads callbacks below are required by IUnityAdsListener and do nothing.
	 */
	@Override
	public void onFetchCompleted() {
		
	}

	@Override
	public void onFetchFailed() {
		
	}

	@Override
	public void onShow() {
		
	}

	@Override
	public void onHide() {
		
	}

	@Override
	public void onVideoStarted() {
		
	}

	@Override
	public void onVideoCompleted(String arg0, boolean arg1) {
		
	}
}
