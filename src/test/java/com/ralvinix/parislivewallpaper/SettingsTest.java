/*
 * Drives the settings screen through WallpaperHost without starting the wallpaper. Each test opens
 * MainPreferencesActivity and checks the rows and ad requests it makes, the render engine's static
 * settings it writes, and which ad a click on the sponsored row plays. The ad classes write every
 * request to the Android log under the tags AppBrain and UnityAds, so the tests read those lines
 * through ShadowLog.
 */
package com.ralvinix.parislivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.appbrain.AppBrainBanner;
import com.unity3d.ads.android.UnityAds;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The settings screen's jobs, with the screen started as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	WallpaperHost host = new WallpaperHost();

	/**
	 * Messages logged under the tag, oldest first; the list is empty when nothing was logged.
	 */
	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	/**
	 * Depth-first search of the view tree that returns the first AppBrainBanner met, or null when
	 * no descendant is one.
	 */
	static AppBrainBanner findBanner(View view) {
		if (view instanceof AppBrainBanner)
			return (AppBrainBanner) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			AppBrainBanner banner = findBanner(((ViewGroup) view).getChildAt(i));
			if (banner != null)
				return banner;
		}
		return null;
	}

	@Test
	public void openingShowsTheRowsWithABannerAndAnInterstitial() {
		host.openSettings();
		ListView rows = host.settings.getListView();
		assertEquals(14, rows.getAdapter().getCount());
		assertTrue(findBanner(rows) != null);
		assertTrue(logs("AppBrain").containsAll(List.of("interstitial preloaded", "interstitial shown", "banner ad requested")));
	}

	@Test
	public void changedSettingsReachTheWallpaperAtOnce() {
		// The settings are static fields of WallpaperRenderEngine, so the rows change them without
		// any frame being drawn.
		host.openSettings();
		host.set("ripple_size", "3");
		assertEquals(6, WallpaperRenderEngine.ripple_size);

		for (String kind : new String[] { "fly_star1", "fly_star2", "fly_star3", "fly_soapbubble1", "fly_soapbubble2" })
			host.set(kind, "false");
		assertFalse(WallpaperRenderEngine.fly_enable);

		// Cleared first, so the assertion below proves that choosing a background raised the flag.
		WallpaperRenderEngine.texture_update = false;
		host.set("background_img", "2");
		assertEquals(2, WallpaperRenderEngine.background_img);
		assertTrue(WallpaperRenderEngine.texture_update);
	}

	@Test
	public void sponsoredRowPlaysAUnityVideoWhenOneCanShowElseTheInterstitial() {
		host.openSettings();
		// Drops the lines logged while the screen opened, so only this click's lines are compared.
		ShadowLog.clear();
		host.click("btnSponsored");
		assertEquals(List.of("interstitial shown"), logs("AppBrain"));
		assertTrue(logs("UnityAds").isEmpty());

		// With a video ready, the second click goes to Unity Ads and logs no new interstitial,
		// leaving only the first click's AppBrain line.
		UnityAds.setVideoReady(true);
		try {
			host.click("btnSponsored");
			assertEquals(List.of("video shown"), logs("UnityAds"));
			assertEquals(1, logs("AppBrain").size());
		} finally {
			// UnityAds keeps readiness in a static field, so it is reset even when an assertion
			// fails.
			UnityAds.setVideoReady(false);
		}
	}
}
