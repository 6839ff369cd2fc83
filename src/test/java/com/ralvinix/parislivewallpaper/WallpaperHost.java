/*
 * Runs the wallpaper in Robolectric with no real GPU. start builds the service and engine as the
 * system does, and frames advances Robolectric's main-looper clock by FRAME_MS before each
 * onDrawFrame, so SystemClock time and the animation move together. Touches, taps, drags, tilts
 * and resizes go in through the engine and SensorManager, and set and click work the rows of a
 * screen opened by openSettings. describe reads the render engine's fields into one line, and run
 * plays the comma-separated events of the events property, drawing one second of frames after
 * each.
 */
package com.ralvinix.parislivewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.ralvinix.parislivewallpaper.stubs.ShadowGLSurfaceView;

import java.time.Duration;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the phone for the wallpaper in Robolectric: starts MainWallpaperService as the home screen
 * does, draws frames on Robolectric's clock and delivers touches, tilts, surface changes and the
 * settings screen. The README's start command runs it on the events given in -Devents; the tests
 * start the wallpaper through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {
	/**
	 * 40 ms per frame is 25 frames a second, so SECOND is 25 frames.
	 */
	static final int FRAME_MS = 40;
	static final int SECOND = 1000 / FRAME_MS;

	MainWallpaperService service;
	WallpaperService.Engine engine;
	WallpaperRenderEngine wallpaper;
	MainPreferencesActivity settings;
	SensorManager sensors;
	/**
	 * Index into ShadowLog's list up to which describe has already printed ad lines, so each line
	 * is printed once.
	 */
	private int logsShown = 0;

	/** Creates the service, its engine and a 480x800 surface, makes it visible and draws a frame. */
	public void start() {
		// libGDX's native code is replaced by the Robolectric shadows, so its libraries must not
		// be loaded.
		GdxNativesLoader.disableNativesLoading = true;
		service = Robolectric.setupService(MainWallpaperService.class);
		sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		// Without this sensor, getDefaultSensor in tilt would return null.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		// The surface size is set before the engine is made visible, so the first frame draws at
		// 480x800.
		resize(480, 800);
		// The system reports the engine visible before telling it so.
		ReflectionHelpers.setField(engine, "mReportedVisible", true);
		engine.onVisibilityChanged(true);
		wallpaper = (WallpaperRenderEngine) service.getLiveWallpaper().getListener();
		// One frame sets up the engine's state before any test or event reads it.
		frames(1);
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			// Runs main-looper tasks due within the next 40 ms and moves SystemClock on by that
			// much before the frame is drawn.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
			((GLSurfaceView.Renderer) service.getLiveWallpaper().getGraphics()).onDrawFrame(ShadowGLSurfaceView.GPU);
		}
	}

	/** Delivers a touch as Android does: only when the engine asked for touch events. */
	public boolean touch(int action, float x, float y) {
		// A touch is dropped, returning false, while the engine's window flags hold
		// FLAG_NOT_TOUCHABLE.
		if ((ReflectionHelpers.<Integer>getField(engine, "mWindowFlags") & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0)
			return false;
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		return true;
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The finger stays down for three frames, 120 ms, before it lifts.
		frames(3);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public void drag(float fromX, float toX, float y) {
		touch(MotionEvent.ACTION_DOWN, fromX, y);
		frames(1);
		// Five evenly spaced moves, one frame apart; drag(300, 200, 400) moves through x 280, 260,
		// 240, 220 and 200.
		for (int step = 1; step <= 5; step++) {
			touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 5, y);
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, toX, y);
	}

	public void tilt(float x, float y, float z) {
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// One accelerometer reading, in m/s² per axis, goes to every registered listener.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { x, y, z }).build());
	}

	public void resize(int width, int height) {
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGB_565, width, height);
	}

	/** Opens the settings screen as the wallpaper picker does. */
	public void openSettings() {
		settings = Robolectric.buildActivity(MainPreferencesActivity.class).setup().get();
	}

	@SuppressWarnings("deprecation")
	public void set(String key, String value) {
		Preference row = settings.findPreference(key);
		// A check box takes "true" in any case as checked and any other word as unchecked; every
		// other row is taken to be a ListPreference, and a key with no row ends in a
		// NullPointerException.
		if (row instanceof CheckBoxPreference)
			((CheckBoxPreference) row).setChecked(Boolean.parseBoolean(value));
		else
			((ListPreference) row).setValue(value);
	}

	@SuppressWarnings("deprecation")
	public void click(String key) {
		// Runs the row's click handling as a tap on it in the screen would.
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
	}

	public void apply(String event) {
		// Words split on whitespace; "drag 300 200 400" gives drag(300, 200, 400), and too few
		// words throw ArrayIndexOutOfBoundsException.
		String[] w = event.trim().split("\\s+");
		switch (w[0]) {
		case "tap": tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
		case "drag": drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3])); break;
		case "tilt": tilt(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3])); break;
		case "size": resize(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
		case "settings": openSettings(); break;
		case "set": set(w[1], w[2]); break;
		case "click": click(w[1]); break;
		default: throw new IllegalArgumentException("unknown event: " + event);
		}
	}

	static String fileOf(Texture texture) {
		// The texture must have been loaded from a file; the result is the bare file name, such as
		// "bg1.jpg".
		return ((FileTextureData) texture.getTextureData()).getFileHandle().name();
	}

	/** Peak height of the water that is drawn: {height, x, y}. */
	public float[] ripplePeak() {
		// Stays {0, 0, 0} while the water is flat.
		float[] peak = { 0, 0, 0 };
		// Bounds are inclusive, covering (WIDTH+1) by (HEIGHT+1) cells; a trough counts by its
		// depth but keeps its sign, and on a tie the first cell found wins.
		for (int x = 0; x <= WallpaperRenderEngine.WIDTH; x++)
			for (int y = 0; y <= WallpaperRenderEngine.HEIGHT; y++)
				if (Math.abs(wallpaper.intp[x][y]) > Math.abs(peak[0]))
					peak = new float[] { wallpaper.intp[x][y], x, y };
		return peak;
	}

	/** One line of what the wallpaper now shows, then the ad stand-ins' log lines. */
	public String describe() {
		boolean portrait = WallpaperRenderEngine.portrait;
		float from = portrait ? wallpaper.texture_offset : 0;
		// In portrait the visible u range starts at texture_offset and spans screen_rate times
		// texture_rate; landscape always spans 0..1.
		float to = portrait ? from + wallpaper.screen_rate * wallpaper.texture_rate : 1;
		float[] peak = ripplePeak();
		StringBuilder line = new StringBuilder(String.format("%dx%d %s, %s u %.3f..%.3f, ripple peak %.2f at %.0f,%.0f, %d textures loaded, %d particles",
				Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), portrait ? "portrait" : "landscape",
				WallpaperRenderEngine.background_path, from, to, peak[0], peak[1], peak[2], Texture.getNumManagedTextures(), WallpaperRenderEngine.fly_enable ? WallpaperRenderEngine.fly_count : 0));
		TreeMap<String, Integer> kinds = new TreeMap<String, Integer>();
		// The extremes start past every real x and are printed only when some particle was
		// counted.
		float left = Float.MAX_VALUE, right = -Float.MAX_VALUE, pushX = 0, pushY = 0;
		for (int i = 0; WallpaperRenderEngine.fly_enable && i < WallpaperRenderEngine.fly_count; i++) {
			kinds.merge(fileOf(WallpaperRenderEngine.textures.get(WallpaperRenderEngine.textureToParticleMapping[i])), 1, Integer::sum);
			left = Math.min(left, wallpaper.pos_object_1[i].x);
			right = Math.max(right, wallpaper.pos_object_1[i].x);
			// Dividing each push by fly_count makes the sums the mean push over all particles.
			pushX += wallpaper.acc_object_1[i].x / WallpaperRenderEngine.fly_count;
			pushY += wallpaper.acc_object_1[i].y / WallpaperRenderEngine.fly_count;
		}
		if (!kinds.isEmpty())
			line.append(String.format(" %s at x %.1f..%.1f, mean push %.3f,%.3f", kinds, left, right, pushX, pushY));
		// Only lines logged since the last describe are printed.
		for (ShadowLog.LogItem log : ShadowLog.getLogs().subList(logsShown, ShadowLog.getLogs().size()))
			if (log.tag.equals("AppBrain") || log.tag.equals("UnityAds"))
				line.append("\n  ad: ").append(log.tag).append(" ").append(log.msg);
		logsShown = ShadowLog.getLogs().size();
		return line.toString();
	}

	@Test
	public void run() {
		start();
		// One second, 25 frames, is drawn before the first line, and again after each event.
		frames(SECOND);
		System.out.println("start: " + describe());
		// Events are separated by commas; an empty property plays none and prints only the start
		// line.
		for (String event : System.getProperty("events", "").split(",")) {
			if (event.isBlank())
				continue;
			apply(event);
			frames(SECOND);
			System.out.println(event.trim() + ": " + describe());
		}
	}
}
