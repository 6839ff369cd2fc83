/*
 * Tests the wallpaper's drawing, input, settings and surface changes by driving it through
 * WallpaperHost and reading the render engine's fields. What the GPU was asked to draw is read
 * from ShadowGLSurfaceView.draws, which records the bound texture at each draw call. Settings are
 * either saved to the default SharedPreferences before start, so the first frames read them, or
 * written straight into WallpaperRenderEngine's static fields between frames.
 */
package com.ralvinix.parislivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.badlogic.gdx.graphics.Texture;
import com.ralvinix.parislivewallpaper.stubs.ShadowGLSurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wallpaper's jobs, driven through WallpaperHost as the phone drives them. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	WallpaperHost host = new WallpaperHost();

	void save(String key, boolean value) {
		// commit writes at once, so a following host.start reads the value.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, value).commit();
	}

	/** Texture names bound for the water mesh and then for each particle. */
	List<Integer> expectedDraws(String background, String particle) {
		// Takes every particle to use textures.get(0), which holds only while a single particle
		// kind is on.
		assertEquals(background, WallpaperHost.fileOf(host.wallpaper.texture));
		assertEquals(particle, WallpaperHost.fileOf(WallpaperRenderEngine.textures.get(0)));
		List<Integer> draws = new ArrayList<Integer>();
		draws.add(host.wallpaper.texture.getTextureObjectHandle());
		// One draw of the water mesh, then one draw per particle, each with the texture bound.
		draws.addAll(Collections.nCopies(WallpaperRenderEngine.fly_count, WallpaperRenderEngine.textures.get(0).getTextureObjectHandle()));
		return draws;
	}

	@Test
	public void startDrawsBackgroundAndParticlesAndRespawnsLeavingParticlesAtTheLeft() {
		host.start();
		// Leaves only the next frame's draws in the list.
		ShadowGLSurfaceView.draws.clear();
		host.frames(1);
		assertEquals(expectedDraws("bg1.jpg", "particle3.png"), ShadowGLSurfaceView.draws);

		// After one frame a particle past the right edge comes back within 10 units left of 0.
		host.wallpaper.pos_object_1[0].x = WallpaperRenderEngine.WIDTH + 5;
		host.frames(1);
		assertTrue(host.wallpaper.pos_object_1[0].x <= 0 && host.wallpaper.pos_object_1[0].x > -10);
	}

	@Test
	public void touchPushesParticlesAndRipplesTheWaterAroundItOnlyWithWaterOn() {
		host.start();
		host.wallpaper.pos_object_1[0].set(0, 0, 0);
		host.wallpaper.acc_object_1[0].set(0, 0, 0);
		// No ACTION_UP follows, so the touch is still down when the water is switched on below.
		assertTrue(host.touch(MotionEvent.ACTION_DOWN, 240, 400));
		host.frames(1);
		// A particle below and left of the touch is pushed further down and left.
		assertTrue(host.wallpaper.acc_object_1[0].x < 0 && host.wallpaper.acc_object_1[0].y < 0);
		// The water is off by default, so the touch leaves it flat.
		assertEquals(0, host.ripplePeak()[0], 0);

		WallpaperRenderEngine.water_enable = true;
		host.frames(1);
		float[][] water = host.wallpaper.intp;
		// The screen centre meets the water at 25,25; ripple_size "2" gives a reach of 4 cells.
		assertNotEquals(0, water[25][25], 0);
		assertNotEquals(0, water[22][25], 0);
		assertNotEquals(0, water[28][25], 0);
		assertEquals(0, water[20][25], 0);
		assertEquals(0, water[30][25], 0);
	}

	@Test
	public void dragPansThePortraitWindowWithinTheImageAndCoastsAfterRelease() {
		host.start();
		float before = host.wallpaper.texture_offset;
		// A drag to the left by 100 px moves the window right in the image, and it keeps moving
		// for five frames after the finger lifts.
		host.drag(300, 200, 400);
		float released = host.wallpaper.texture_offset;
		assertTrue(released > before);
		host.frames(5);
		assertTrue(host.wallpaper.texture_offset > released);

		float window = host.wallpaper.screen_rate * host.wallpaper.texture_rate;
		for (int i = 0; i < 6; i++) {
			host.drag(470, 10, 400);
			host.frames(1);
		}
		// Six full-width drags to the left stop the window where its right edge meets u 1.
		assertEquals(1 - window, host.wallpaper.texture_offset, 1e-6);
		for (int i = 0; i < 8; i++) {
			host.drag(10, 470, 400);
			host.frames(1);
		}
		// Eight drags back to the right stop it at u 0 exactly.
		assertEquals(0, host.wallpaper.texture_offset, 0);
	}

	@Test
	public void tiltAboveTheThresholdPushesParticlesOnlyWithAccelerometerOn() {
		host.start();
		host.tilt(0.5f, 0, 9.8f);
		host.frames(1);
		assertTrue(host.wallpaper.acc_object_1[0].x > 0);

		// A tilt of 5.5 on x pushes every particle the other way, to x below -0.09, which a tilt
		// of 0.5 did not do.
		host.tilt(5.5f, 0, 9.8f);
		host.frames(1);
		for (int i = 0; i < WallpaperRenderEngine.fly_count; i++)
			assertTrue(host.wallpaper.acc_object_1[i].x < -0.09f);

		WallpaperRenderEngine.acc_enable = false;
		// With the accelerometer off, a tilt the other way leaves the push unchanged.
		host.tilt(-5, 0, 9.8f);
		host.frames(1);
		assertTrue(host.wallpaper.acc_object_1[0].x < -0.09f);
	}

	@Test
	public void randomDropsRippleTheWaterWithoutTouchEvery2100Milliseconds() {
		save("water_enable", true);
		save("random_drops_enable", true);
		host.start();
		// Waits up to 60 frames, 2.4 s, for the first drop.
		for (int i = 0; i < 60 && host.wallpaper.prev_splash_time == 0; i++)
			host.frames(1);
		long firstDrop = host.wallpaper.prev_splash_time;
		assertNotEquals(0, host.ripplePeak()[0], 0);
		// 52 frames are 2080 ms, short of 2100, so no drop falls; the 53rd brings 2120 ms, and the
		// next drop is stamped at firstDrop + 2120.
		host.frames(52);
		assertEquals(firstDrop, host.wallpaper.prev_splash_time);
		host.frames(1);
		assertEquals(firstDrop + 53 * WallpaperHost.FRAME_MS, host.wallpaper.prev_splash_time);
	}

	@Test
	public void wideSurfaceShowsTheWholeImageAndTallSurfaceAWindowOfIt() {
		host.start();
		int loaded = Texture.getNumManagedTextures();
		// Vertices hold 5 floats each with u at index 3, so index WIDTH*5+3 is the u of the first
		// row's last vertex.
		int rightEdgeU = WallpaperRenderEngine.WIDTH * 5 + 3;
		host.resize(800, 480);
		host.frames(1);
		assertFalse(WallpaperRenderEngine.portrait);
		assertEquals(0, host.wallpaper.vertices[3], 0);
		assertEquals(1, host.wallpaper.vertices[rightEdgeU], 1e-6);

		host.resize(480, 800);
		host.frames(1);
		assertTrue(WallpaperRenderEngine.portrait);
		float offset = host.wallpaper.texture_offset;
		assertEquals(offset, host.wallpaper.vertices[3], 1e-6);
		// A 480x800 portrait surface shows a window 480/800 * 0.5 = 0.3 wide.
		assertEquals(offset + 480f / 800 * 0.5f, host.wallpaper.vertices[rightEdgeU], 1e-6);
		// Each switch reloads the textures and releases the ones they replace.
		assertEquals(loaded, Texture.getNumManagedTextures());
	}

	@Test
	public void backgroundAndParticlesChosenOnTheSettingsScreenAreLoadedOnTheNextFrame() {
		host.start();
		host.openSettings();
		host.set("background_img", "2");
		host.set("fly_soapbubble1", "true");
		host.set("fly_star1", "false");
		ShadowGLSurfaceView.draws.clear();
		host.frames(1);
		// Turning star1 off and soapbubble1 on leaves particle1.png as the only kind, loaded with
		// bg2.jpg on the next frame.
		assertEquals(expectedDraws("bg2.jpg", "particle1.png"), ShadowGLSurfaceView.draws);
	}
}
