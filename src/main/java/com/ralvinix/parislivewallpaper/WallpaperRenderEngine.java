/*
 * Renders an animated live wallpaper with libGDX's fixed-function GL10 pipeline. A background
 * image is drawn on a 51x51 vertex grid whose texture coordinates are bent by a damped ripple
 * height field, and up to ten textured sprites drift across it. The constructor reads shared
 * preferences into static settings that create() then uses to size arrays and build meshes, so
 * construction must come first. Each render() advances the ripples in fixed 33 ms ticks driven by
 * touches, random drops and accelerometer changes, then interpolates between the last two fields
 * and draws both meshes. composeTexture() reloads the background and sprite textures whenever the
 * static texture_update flag is raised.
 */
package com.ralvinix.parislivewallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.Surface;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.TimeUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Every InputProcessor callback below returns false, so no event is consumed here; touches and the
 * accelerometer are read by polling inside render instead.
 */
public class WallpaperRenderEngine extends GdxTemplate implements InputProcessor {

	/** our particle mesh **/
	Mesh mesh_object_1;

	/** our vertices for position **/
	float[] vertices;
	/**
	 * Interleaved x, y, z, u, v for each vertex of one sprite grid of (FLY_WIDTH+1)*(FLY_HEIGHT+1)
	 * vertices; vertices uses the same five-float layout for the 51x51 background grid.
	 */
	float[] fly_vertices;

	// Pos of particles
	Vector3[] pos_object_1 = new Vector3[MAX_COUNT];
	// Accelaration of particles
	Vector3[] acc_object_1 = new Vector3[MAX_COUNT];
	// Speed of particles
	Vector3[] speed_object = new Vector3[MAX_COUNT];
	// Size of particles
	float[] size = new float[MAX_COUNT];
	// Rotation of particles
	float[] rotate = new float[MAX_COUNT];

	/**
	 * Supplies the random start and respawn values for sprite position, speed, size and spin.
	 */
	Random rnd = new Random();

	PerspectiveCamera camera;

	/**
	 * Display width over height, computed only on the portrait paths; multiplied by texture_rate
	 * it gives the fraction of the texture width that is shown.
	 */
	float screen_rate = 1.0f;

	/**
	 * Background height over width, recomputed by composeTexture from the loaded image.
	 */
	float texture_rate = 0.5f;
	/**
	 * Left u coordinate of the visible window; a negative value means it has not been centered
	 * yet, so the first code that sees it centers it. With screen_rate 0.5625 and texture_rate 0.5
	 * the window is 0.28125 wide and centering gives 0.359375.
	 */
	float texture_offset = -1.0f;

	/**
	 * List preferences are stored as strings and parsed with Integer.parseInt, so a non-numeric
	 * value throws NumberFormatException out of the constructor. fly_size sets both sprite grid
	 * sides, which create() uses to size arrays and meshes. fly_count indexes arrays of MAX_COUNT
	 * entries, so it has to stay at or below 10.
	 */
	@SuppressWarnings("deprecation")
	private void loadPreferences(Context context) {

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

		acc_enable = sharedPref.getBoolean("acc_enable", true);
		water_enable = sharedPref.getBoolean("water_enable", false);
		ripple_size = Integer.parseInt(sharedPref.getString("ripple_size", "2"));
		// Doubled, so the default "2" becomes 4, which touchWater receives as its radius.
		ripple_size *= 2;

		fly_count = Integer.parseInt(sharedPref.getString("fly_count", "5"));

		fly_size = Integer.parseInt(sharedPref.getString("fly_size", "4"));
		FLY_HEIGHT = FLY_WIDTH = fly_size;

		random_drops_enable = sharedPref.getBoolean("random_drops_enable", false);

		fly_soapbubble1 = sharedPref.getBoolean("fly_soapbubble1", false);
		fly_soapbubble2 = sharedPref.getBoolean("fly_soapbubble2", false);
		fly_star1 = sharedPref.getBoolean("fly_star1", true);
		fly_star2 = sharedPref.getBoolean("fly_star2", false);
		fly_star3 = sharedPref.getBoolean("fly_star3", false);

		// True when at least one sprite type is selected; render draws no sprites otherwise.
		fly_enable = (fly_soapbubble1 || fly_soapbubble2 || fly_star1 || fly_star2 || fly_star3) ? true : false;

		// Both calls only raise texture_update; the textures themselves are loaded by
		// composeTexture from create or render.
		setBackground(Integer.parseInt(sharedPref.getString("background_img", "1")));
		updateParticles();
	};

	/**
	 * Must run before create(), because create() sizes the sprite arrays and meshes from the
	 * FLY_WIDTH and FLY_HEIGHT values set here.
	 */
	public WallpaperRenderEngine(Context context) {

		loadPreferences(context);
	}

	/**
	 * Length of one simulation step in seconds, roughly 30 steps per second whatever the frame
	 * rate.
	 */
	static final float TICK = 0.033f;

	// The simulation constants
	static final short WIDTH = 50;
	/**
	 * WIDTH and HEIGHT count grid cells, so there is one more vertex per side: 51*51 = 2601
	 * vertices and 50*50*6 = 15000 indices, both within short range.
	 */
	static final short HEIGHT = 50;
	/**
	 * Not final: loadPreferences overwrites both with fly_size before create() allocates anything
	 * from them.
	 */
	static int FLY_WIDTH = 4;
	static int FLY_HEIGHT = 4;
	/**
	 * Every cell is multiplied by 0.9 each tick, so an undisturbed ripple loses about a tenth of
	 * its height per step.
	 */
	static final float DAMPING = 0.9f;
	static final float INV_WIDTH = 1.0f / WIDTH;
	/**
	 * Depth added at the center of a touch, and also the bound that clamps every touched cell to
	 * [-10, 10].
	 */
	static final float DISPLACEMENT = -10.0f;
	static final float INV_HEIGHT = 1.0f / HEIGHT;
	/**
	 * Base radius in grid cells, multiplied by ripple_size at each touch.
	 */
	static final int RADIUS = 1;

	public static boolean audio_enable = false;
	public static boolean acc_enable = true;

	// Type of objects to be displayed: bubbles, stars
	public static boolean fly_soapbubble1 = false;
	public static boolean fly_soapbubble2 = false;
	public static boolean fly_star1 = true;
	public static boolean fly_star2 = false;
	public static boolean fly_star3 = false;
	public static boolean fly_enable = true;

	public static boolean water_enable = false;
	public static boolean random_drops_enable = false;
	public static boolean portrait = true;

	/**
	 * Capacity of every per-sprite array; fly_count picks how many of these slots are simulated
	 * and drawn.
	 */
	static final int MAX_COUNT = 10;// max possible fly count

	public static int ripple_size = 2;

	public static int background_img = 1;
	public static int fly_obj_img = 1;
	public static int fly_count = 5;
	public static int fly_size = 4;

	public static String photo_path = "";
	public static String background_path = "";
	public static String frame_name = "";
	public static String frame_size = "";

	/**
	 * Enabled sprite textures in a fixed order; textureToParticleMapping stores indexes into this
	 * list.
	 */
	public static List<Texture> textures;

	// variable for the background

	static TextureData backupdata = null;
	/**
	 * Static, so they outlive a single engine instance; composeTexture disposes and reloads the
	 * selected ones.
	 */
	static Texture texture_object_soapbubble1 = null;
	static Texture texture_object_soapbubble2 = null;
	static Texture texture_object_star1 = null;
	static Texture texture_object_star2 = null;
	static Texture texture_object_star3 = null;
	static String current_path = "";

	// mesh for the water
	Mesh mesh;
	// for the texture to display
	Texture texture = null;
	// variables for the ripples
	float[][] last, curr, intp;
	// variable for the fly pos
	float[][][] last_object_1, curr_object_1, intp_object_1;
	/**
	 * updated_object gates the sprite branch of updateVertices: once it is true, that branch no
	 * longer rewrites the sprite mesh.
	 */
	boolean initialized = false;
	boolean updated_object = false;
	boolean updated_back = false;

	SpriteBatch batch;
	/**
	 * accum is frame time not yet consumed by whole ticks; accel_x/y/z keep the previous
	 * accelerometer sample so each tick works on the change since then.
	 */
	float accum, accel = 0.0f, accel_x = 0.0f, accel_y = 0.0f, accel_z = 0.0f;
	/**
	 * The z = 0 plane through the origin and the two axis points; touch rays are intersected with
	 * it to get grid coordinates.
	 */
	Plane plane = new Plane(new Vector3(), new Vector3(1, 0, 0), new Vector3(0, 1, 0));
	/**
	 * Reused output of each ray/plane intersection, so no vector is allocated per touch.
	 */
	Vector3 point = new Vector3();

	Bitmap bmpBackground = null;
	Bitmap bmpFrame = null;

	Pixmap pxm = null;
	Pixmap pxm_rot = null;

	Rect rect1 = new Rect(85, 80, 272, 376);
	Rect rect2 = new Rect(49, 45, 414, 309);

	int prev_drop = 0;
	int prev_splash = 0;
	long prev_splash_time = 0;
	/**
	 * Minimum gap between random drops, 2100 ms, compared with System.currentTimeMillis().
	 */
	final long prev_splash_time_limit = (long) 2.1e3;

	// for the handling of slide
	long touch_motion_length = 0;
	/**
	 * Last pointer-0 position during a drag; (0, 0) means no drag in progress, so a touch exactly
	 * at that pixel restarts the drag.
	 */
	int touch_start_x = 0;
	int touch_start_y = 0;

	long second = 0;

	/**
	 * Last surface size seen, so resize() reacts only to a real change.
	 */
	int prev_width = 0; // previous width
	int prev_height = 0; // previous height

	/**
	 * For each sprite, a random index into textures, refilled by createTextureToParticleMapping.
	 */
	static int[] textureToParticleMapping = new int[MAX_COUNT];

	int accel_count = 0;
	/**
	 * An accelerometer change must exceed 1.0 on an axis before tiltObjects reacts to that axis.
	 */
	float accel_epsilon = 1.0f;
	/**
	 * Horizontal fling speed of the background window; it keeps scrolling after release and halves
	 * every tick.
	 */
	float touch_accel = 0.0f;
	long lastTick = TimeUtils.nanoTime();


	@Override
	@SuppressLint({"DefaultLocale", "NewApi"})
	public void create() {
		// The vectors must exist before generate() writes random values into them.
		for (int i = 0; i < MAX_COUNT; i++) {
			pos_object_1[i] = new Vector3();
			acc_object_1[i] = new Vector3();
			speed_object[i] = new Vector3();
		}

		generate();

		Gdx.gl.glEnable(GL10.GL_ALPHA_TEST);

		prev_width = Gdx.graphics.getWidth();
		prev_height = Gdx.graphics.getHeight();

		// The camera sits 25 units above the center of the 50x50 grid; with a 90-degree field of
		// view the grid's edges lie at 25 units either side of the center.
		camera = new PerspectiveCamera(90, Gdx.graphics.getWidth(), Gdx.graphics.getWidth());
		camera.position.set(25, 25, 25);
		camera.near = 0.1f;
		camera.far = 1000f;

		// ripple height fields for the background part
		last = new float[WIDTH + 1][HEIGHT + 1];
		// Three height fields: updateWater writes curr from last, render swaps the two each tick,
		// and intp blends them for drawing; one cell per vertex, hence WIDTH+1 by HEIGHT+1.
		curr = new float[WIDTH + 1][HEIGHT + 1];
		intp = new float[WIDTH + 1][HEIGHT + 1];

		// for the objects above the background
		last_object_1 = new float[MAX_COUNT][FLY_WIDTH + 1][FLY_HEIGHT + 1];
		// The same three fields again, one small grid per sprite slot.
		curr_object_1 = new float[MAX_COUNT][FLY_WIDTH + 1][FLY_HEIGHT + 1];
		intp_object_1 = new float[MAX_COUNT][FLY_WIDTH + 1][FLY_HEIGHT + 1];

		vertices = new float[(WIDTH + 1) * (HEIGHT + 1) * 5];

		fly_vertices = new float[(FLY_WIDTH + 1) * (FLY_HEIGHT + 1) * 5];

		// 2601 vertices with position and texture coordinates, and room for two triangles per
		// cell.
		mesh = new Mesh(false, (WIDTH + 1) * (HEIGHT + 1), WIDTH * HEIGHT * 6, new VertexAttribute(Usage.Position, 3, "a_Position"),
				new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoords"));

		// ROTATION_90 and ROTATION_270 set portrait, compute screen_rate and center texture_offset
		// if it is still unset; ROTATION_0 and ROTATION_180 clear portrait and leave screen_rate
		// as it is.
		int rotation = MainWallpaperService.display.getRotation();
		switch (rotation) {

		case Surface.ROTATION_0:

			portrait = false;
			break;
		case Surface.ROTATION_90:

			portrait = true;
			screen_rate = (float) MainWallpaperService.display.getWidth() / (float) MainWallpaperService.display.getHeight();
			
			if (texture_offset < 0.0f)
			{
				texture_offset = (1.0f - (screen_rate * texture_rate)) / 2.0f;
			}
			break;

		case Surface.ROTATION_180:

			portrait = false;
			break;

		case Surface.ROTATION_270:

			portrait = true;
			screen_rate = (float) MainWallpaperService.display.getWidth() / (float) MainWallpaperService.display.getHeight();
			if (texture_offset < 0)
				texture_offset = (1 - (screen_rate * texture_rate)) / 2.0f;
			break;
		}

		composeTexture();
		// Created here so that createIndices below can set its indices.
		mesh_object_1 = new Mesh(false, (FLY_WIDTH + 1) * (FLY_HEIGHT + 1), FLY_WIDTH * FLY_HEIGHT * 6,
				new VertexAttribute(Usage.Position, 3, "a_Position"), new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoords"));

		// Initialize fly type resources

		// load particles

		if (texture_object_star1 == null) {
			// Loaded whenever still null, independently of the fly_star1 setting.
			texture_object_star1 = new Texture(Gdx.files.internal("particle3.png"), Pixmap.Format.RGBA8888, false);
			texture_object_star1.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		}

		createIndices();
		// curr is still all zeros, so the first background vertices have undistorted texture
		// coordinates.
		updateVertices(curr, 0);

		for (int i = 0; i < fly_count; ++i)
			updateVertices(intp_object_1[i], 4);

		initialized = true;

		batch = new SpriteBatch();
		// Registers this object for input; since every callback returns false, touch data is taken
		// by polling instead.
		Gdx.input.setInputProcessor(this);
	}

	/**
	 * Fills all MAX_COUNT slots: x in 0..49, y in 0..49, x speed 0.0002..0.0004, y speed
	 * 0.0001..0.00022, size 1.0..1.95, spin 0.2..1.1 degrees per frame.
	 */
	private void generate() {

		for (int i = 0; i < MAX_COUNT; ++i) {

			// random values
			pos_object_1[i].x = Math.abs(rnd.nextInt()) % WIDTH;
			pos_object_1[i].y = Math.abs(rnd.nextInt()) % HEIGHT;

			speed_object[i].x = 0.0002f + 0.00005f * (Math.abs(rnd.nextInt()) % 5);
			speed_object[i].y = 0.0001f + 0.00003f * (Math.abs(rnd.nextInt()) % 5);
			size[i] = 1.0f + 0.05f * (Math.abs(rnd.nextInt()) % 20);
			rotate[i] = 0.2f + 0.1f * (Math.abs(rnd.nextInt()) % 10);
		}

	}

	@Override
	public void resize(int width, int height) {

		// Rescatters the sprites only when the size really changed; the same size again keeps
		// their positions.
		if (width != prev_width || height != prev_height) {
			prev_width = width;
			prev_height = height;

			generate();
		}
	}

	public static void setBackground(int bkg_img) {
		background_img = bkg_img;
		texture_update = true;
	}

	public static void updateParticles() {
		texture_update = true;
	}

	/**
	 * Two triangles per cell in row-major order. For the first background cell row1 = 0 and row2 =
	 * 51, giving triangles (0, 1, 51) and (1, 52, 51).
	 */
	private void createIndices() {
		short j = 0;
		// Genrating the background texture mesh indices
		short[] indices = new short[WIDTH * HEIGHT * 6];
		int i = 0;
		for (j = 0; j < HEIGHT; j++) {
			int row1 = j * (WIDTH + 1);
			int row2 = (j + 1) * (WIDTH + 1);
			for (int k = 0; k < WIDTH; k++) {
				indices[i++] = (short) row1;
				indices[i++] = (short) (row1 + 1);
				indices[i++] = (short) row2;

				indices[i++] = (short) (row1 + 1);
				indices[i++] = (short) (row2 + 1);
				indices[i++] = (short) row2;

				// Moves both corners one vertex to the right for the next cell in the row.
				row1+= 1;
				row2 += 1;
			}
		}

		mesh.setIndices(indices);

		// Genrating the object mesh indices
		short[] indices_objects = new short[FLY_WIDTH * FLY_HEIGHT * 6];
		i = 0;
		for (j = 0; j < FLY_HEIGHT; j++) {
			int row1 = j * (FLY_WIDTH + 1);
			int row2 = (j + 1) * (FLY_WIDTH + 1);
			for (int k = 0; k < FLY_WIDTH; k++) {
				indices_objects[i++] = (short) row1;
				indices_objects[i++] = (short) (row1 + 1);
				indices_objects[i++] = (short) row2;

				indices_objects[i++] = (short) (row1 + 1);
				indices_objects[i++] = (short) (row2 + 1);
				indices_objects[i++] = (short) row2;

				row1 += 1;
				row2 += 1;
			}
		}

		mesh_object_1.setIndices(indices_objects);
	}

	/**
	 * n chooses the target grid: 0 rebuilds the background mesh and 4 the sprite mesh; any other
	 * value leaves both untouched.
	 */
	private void updateVertices(final float[][] curr, int n) {
		float theta_x = 0;
		float theta_y = 0;

		int i = 0;
		int x = 0;
		int y = 0;

		switch (n) {

		case 0:

			for (y = 0; y <= HEIGHT; y++) {
				for (x = 0; x <= WIDTH; x++) {
					theta_x = 0;
					theta_y = 0;

					// Edge vertices have no neighbor on one side, so their texture shift stays
					// zero and the image border never moves.
					if (x > 0 && x < WIDTH && y > 0 && y < HEIGHT) {
						theta_x = (curr[x - 1][y] - curr[x + 1][y]);
						theta_y = (curr[x][y - 1] - curr[x][y + 1]);
					}

					vertices[i++] = x;
					vertices[i++] = y;
					vertices[i++] = 0;

					// The u coordinate is squeezed into the visible window: at x = 50 with offset
					// 0.359375 and window 0.28125 it reaches 0.640625.
					if (portrait)
					{
						vertices[i++] = texture_offset + (x + theta_x) * INV_WIDTH * screen_rate * texture_rate;
						
					} else {
						// Landscape maps the whole texture width: u = x / 50.
						vertices[i++] = (x + theta_x) * INV_WIDTH;
					}
					vertices[i++] = (y + theta_y) * INV_HEIGHT;
				}
			}

			mesh.setVertices(vertices);
			updated_back = true;

			break;

		case 4:
			// Once updated_object is true, later calls with n = 4 skip the loop entirely.
			if (!updated_object) {
				for (y = 0; y <= FLY_HEIGHT; y++) {
					for (x = 0; x <= FLY_WIDTH; x++) {
						theta_x = 0;
						theta_y = 0;

						if (x > 0 && x < FLY_WIDTH && y > 0 && y < FLY_HEIGHT) {
							theta_x = (curr[x - 1][y] - curr[x + 1][y]);
							theta_y = (curr[x][y - 1] - curr[x][y + 1]);
						}

						// Centers the grid on the origin so translate and rotate in render act
						// about the sprite's middle; with FLY_WIDTH 4, x runs from -2 to 2.
						fly_vertices[i++] = x - FLY_WIDTH / 2;
						fly_vertices[i++] = y - FLY_HEIGHT / 2;
						fly_vertices[i++] = 0;

						// INV_WIDTH * WIDTH is 1, so u = x / FLY_WIDTH: 0 to 1 across the sprite
						// for an undisturbed field.
						fly_vertices[i++] = (x + theta_x) * INV_WIDTH * WIDTH / FLY_WIDTH;
						fly_vertices[i++] = (y + theta_y) * INV_HEIGHT * HEIGHT / FLY_HEIGHT;
					}
				}

				mesh_object_1.setVertices(fly_vertices);
				updated_object = true;
			}

			break;
		}
	}

	/**
	 * One step of a damped wave rule: each interior cell becomes the mean of its four neighbors in
	 * last minus its own value in curr, then the whole result is scaled by DAMPING.
	 */
	private void updateWater() {

		int x, y, i;
		for (y = 0; y < HEIGHT + 1; y++) {
			for (x = 0; x < WIDTH + 1; x++) {
				if (x > 0 && x < WIDTH && y > 0 && y < HEIGHT) {
					curr[x][y] = ((last[x - 1][y] + last[x + 1][y] + last[x][y + 1] + last[x][y - 1]) / 4 - curr[x][y]);
				}
				// Border cells skip the wave rule and are only damped, so any height there fades
				// away.
				curr[x][y] *= DAMPING;
			}
		}

		// Each active sprite field is stepped with the same rule on its own small grid.
		for (i = 0; i < fly_count; i++) {
			for (y = 0; y < FLY_HEIGHT + 1; y++) {
				for (x = 0; x < FLY_WIDTH + 1; x++) {
					if (x > 0 && x < FLY_WIDTH && y > 0 && y < FLY_HEIGHT) {
						curr_object_1[i][x][y] = ((last_object_1[i][x - 1][y] + last_object_1[i][x + 1][y] + last_object_1[i][x][y + 1] + last_object_1[i][x][y - 1]) / 4 - curr_object_1[i][x][y]);
					}
					curr_object_1[i][x][y] *= DAMPING;
				}
			}

		}
	}

	/**
	 * Blends the two most recent fields for drawing: intp = last * alpha + curr * (1 - alpha).
	 * With 0.011 s left over, alpha = 0.011 / 0.033 = 1/3.
	 */
	private void interpolateWater(float alpha) {

		int x, y, i;
		float beta = 1 - alpha;

		for (y = 0; y < HEIGHT; y++) {
			for (x = 0; x < WIDTH; x++) {
				intp[x][y] = last[x][y] * alpha + beta * curr[x][y];
			}
		}

		for (i = 0; i < fly_count; i++) {
			for (y = 0; y < FLY_HEIGHT; y++) {
				for (x = 0; x < FLY_WIDTH; x++) {
					intp_object_1[i][x][y] = last_object_1[i][x][y] * alpha + beta * curr_object_1[i][x][y];
				}
			}

		}
	}


	/**
	 * pt is in grid units on the z = 0 plane. Every active sprite gets a nudge, and the water is
	 * pressed only when water_enable is set.
	 */
	private void touchWater(final Vector3 pt, int rad) {

		int i = 0;
		int x, y;

		// touch the objects

		for (i = 0; i < fly_count; i += 1) {

			// A fresh random value in [0, 0.5) replaces z each touch; z then decays by 0.99 per
			// frame in render.
			acc_object_1[i].z = (float) Math.random() * 0.5f;

			// A sprite 15 units right of the touch point gets 0.25 / (1 + 15 + 5) ≈ 0.0119 added
			// to its x velocity.
			acc_object_1[i].x += 0.25f / (1.0f + (pos_object_1[i].x + 5 - pt.x));
			acc_object_1[i].y += (0.25f / (1.0f + (pos_object_1[i].y + 2 - (pt.y))));

			// Velocity from a touch is kept within ±0.05 grid units per frame on each axis.
			if (acc_object_1[i].x > 0.05)
				acc_object_1[i].x = 0.05f;
			if (acc_object_1[i].y > 0.05)
				acc_object_1[i].y = 0.05f;
			if (acc_object_1[i].x < -0.05)
				acc_object_1[i].x = -0.05f;
			if (acc_object_1[i].y < -0.05)
				acc_object_1[i].y = -0.05f;

		}

		if (water_enable) {
			int rad_x, rad_y;

			rad_x = rad_y = rad;

			// Compound assignment on an int truncates: a radius of 4 with screen_rate 0.5625
			// becomes 2.
			if (portrait)
				rad_y *= screen_rate;
			else
				rad_x *= screen_rate;

			// Upper bounds are exclusive and clipped at WIDTH and HEIGHT, so the last grid row and
			// column are never pressed.
			for (y = Math.max(0, (int) pt.y - rad_y); y < Math.min(HEIGHT, ((int) pt.y + rad_y)); y++) {
				for (x = Math.max(0, (int) pt.x - rad_x); x < Math.min(WIDTH, ((int) pt.x + rad_x)); x++) {
					// Cosine falloff: the full -10 at the touch center, about -7.07 at half of
					// rad_x, and nothing from rad_x outward.
					float val = curr[x][y] + DISPLACEMENT * Math.max(0, (float) Math.cos(Math.PI / 2 * Math.sqrt(pt.dst2(x, y, 0)) / rad_x));

					// Repeated touches cannot drive a cell past ±10.
					if (val < DISPLACEMENT)
						val = DISPLACEMENT;
					else if (val > -DISPLACEMENT)
						val = -DISPLACEMENT;

					curr[x][y] = val;
				}
			}
		}
	}

	/**
	 * Applies accelerometer deltas to sprite velocity; axes smaller than accel_epsilon are ignored
	 * so sensor noise does not move the sprites.
	 */
	private void tiltObjects(float dx, float dy) {

		int i = 0;

		// touch the objects

		for (i = 0; i < fly_count; i += 1)

		{

			acc_object_1[i].z = (float) Math.random() * 0.5f;
			
			if (portrait)
			{
				// Portrait: a dx of 2 subtracts 0.1 from x velocity, and a dy of 2 subtracts 0.05
				// from y velocity.
				if (Math.abs(dx) > accel_epsilon)
					acc_object_1[i].x -= (0.05f * dx);
				if (Math.abs(dy) > accel_epsilon)
					acc_object_1[i].y -= 0.025f * dy;
			}
			else
			{
				// Landscape swaps the axes and uses a gain ten times larger, 0.5 per unit of
				// change.
				if (Math.abs(dy) > accel_epsilon)
					acc_object_1[i].x += (0.5f * dy);
				if (Math.abs(dx) > accel_epsilon)
					acc_object_1[i].y -= (0.5f * dx);
			}
				

			// Tilt allows twice the touch limit, ±0.1 per axis.
			if (acc_object_1[i].x > 0.1)
				acc_object_1[i].x = 0.1f;
			if (acc_object_1[i].y > 0.1)
				acc_object_1[i].y = 0.1f;
			if (acc_object_1[i].x < -0.1)
				acc_object_1[i].x = -0.1f;
			if (acc_object_1[i].y < -0.1)
				acc_object_1[i].y = -0.1f;
		}

	}

	Random rand = new Random();
	int rot = 0;

	@SuppressLint("NewApi")
	@Override
	public void render() {

		// Each frame: set up the matrices, run whole fixed ticks, blend the fields, pick up
		// rotation or texture changes, draw the background, then move and draw each sprite.
		GL10 gl = Gdx.graphics.getGL10();

		gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		camera.update();

		gl.glMatrixMode(GL10.GL_PROJECTION);
		// The camera's combined matrix goes into the projection stack, leaving modelview as
		// identity for the background grid.
		gl.glLoadMatrixf(camera.combined.val, 0);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		// Made this with fixed tick rate

		accum += Gdx.graphics.getDeltaTime();
		// Runs as many whole ticks as the elapsed time allows: a 0.05 s frame runs one tick and
		// carries 0.017 s to the next frame.
		while (accum > TICK) {

			int i;

			// Checks up to five pointers; each one is cast onto the z = 0 plane and presses the
			// water at the hit point.
			for (i = 0; i < 5; i++) {
				if (Gdx.input.isTouched(i)) {

					int tx, ty;
					tx = Gdx.input.getX(i);
					ty = Gdx.input.getY(i);

					Ray ray = camera.getPickRay(tx, ty);
					Intersector.intersectRayPlane(ray, plane, point);

					touchWater(point, RADIUS * ripple_size);

				}
			}

			// handling for the slide functionality
			if (Gdx.input.isTouched()) {

				if (touch_start_x == 0 && touch_start_y == 0) {
					touch_start_x = Gdx.input.getX(0);
					touch_start_y = Gdx.input.getY(0);
				} else {
					// Squared drag distance in pixels since the previous tick.
					touch_motion_length = (Gdx.input.getX(0) - touch_start_x) * (Gdx.input.getX(0) - touch_start_x) + (Gdx.input.getY(0) - touch_start_y) * (Gdx.input.getY(0) - touch_start_y);
					float dx = Gdx.input.getX(0) - touch_start_x;
					// Dragging 108 px on a 1080 px wide screen with a 0.28125 window shifts the
					// offset by 0.1 * 0.28125 / 2 ≈ 0.014, moving the view opposite to the finger.
					texture_offset -= dx / Gdx.graphics.getWidth() * screen_rate * texture_rate / 2;
					touch_accel = dx / Gdx.graphics.getWidth() * screen_rate * texture_rate / 8 / Gdx.graphics.getDeltaTime();

					// Keeps the window inside the texture: offset stays in [0, 1 - window width].
					if (texture_offset < 0) {
						texture_offset = 0;
					} else if (texture_offset > 1 - (screen_rate * texture_rate)) {
						texture_offset = 1 - (screen_rate * texture_rate);
					}

					touch_start_x = Gdx.input.getX(0);
					touch_start_y = Gdx.input.getY(0);
				}
			} else {
				// Releasing clears the drag start so the next touch begins a fresh drag.
				touch_start_x = 0;
				touch_start_y = 0;

				// Implementation for acceleration simulation
				touch_accel *= .5f;
				// Fling: the leftover speed halves every tick, so the scroll stops within a few
				// ticks of release.
				texture_offset -= touch_accel * Gdx.graphics.getDeltaTime();
				
				if (texture_offset < 0) {
					texture_offset = 0;
				} else if (texture_offset > 1 - (screen_rate * texture_rate)) {
					texture_offset = 1 - (screen_rate * texture_rate);
				}
					
			}

			if (acc_enable) {

				// Deltas from the previous sample, so only changes in tilt move the sprites, not a
				// steady tilt.
				float dx = Gdx.input.getAccelerometerX() - accel_x;
				float dy = Gdx.input.getAccelerometerY() - accel_y;
				float dz = Gdx.input.getAccelerometerZ() - accel_z;

				tiltObjects(dx, dy);

				// Squared magnitude of the change across all three axes.
				accel = dx * dx + dy * dy + dz * dz;

				accel_x = Gdx.input.getAccelerometerX();
				accel_y = Gdx.input.getAccelerometerY();
				accel_z = Gdx.input.getAccelerometerZ();

			}

			// At most one random drop every 2.1 s, at a random screen pixel projected onto the
			// grid.
			if (random_drops_enable && System.currentTimeMillis() - prev_splash_time > prev_splash_time_limit) {

				Ray ray = camera.getPickRay((int) (Math.random() * Gdx.graphics.getWidth()), (int) (Math.random() * Gdx.graphics.getHeight()));
				Intersector.intersectRayPlane(ray, plane, point);

				touchWater(point, RADIUS * ripple_size);
				prev_splash_time = System.currentTimeMillis();
			}

			// updateWater overwrites curr; the swap then makes that newest field last, ready for
			// the next tick.
			updateWater();						

			float[][] tmp = curr;
			curr = last;
			last = tmp;

			// Same swap for each active sprite field.
			for (i = 0; i < fly_count; i++) {
				float[][] tmp1 = curr_object_1[i];
				curr_object_1[i] = last_object_1[i];
				last_object_1[i] = tmp1;

			}

			accum -= TICK;
		}

		// Leftover fraction of a tick, in [0, 1].
		float alpha = accum / TICK;
		interpolateWater(alpha);

		gl.glEnable(GL10.GL_TEXTURE_2D);

		// handling the devices rotation state
		if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {

			if (portrait) {

				portrait = false;
				composeTexture();

			}
		} else {

			if (!portrait) {
				portrait = true;
				screen_rate = (float) Gdx.graphics.getWidth() / (float) Gdx.graphics.getHeight();
				if (texture_offset < 0.0f)
					texture_offset = (1.0f - (screen_rate * texture_rate)) / 2.0f;

				composeTexture();
			}
		}

		// The background vertices are rebuilt every frame from the blended field.
		updateVertices(intp, 0);

		// recreate the background texture from the kept texture data
		if (texture == null && backupdata != null) {
			// Rebuilds the background from the kept TextureData when no texture object exists yet.
			texture = new Texture(backupdata);
			texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		}
		

		// Textures are reloaded here when a setting change has raised the flag.
		if (texture_update) {
			composeTexture();
		}

		texture.bind();

		mesh.render(GL10.GL_TRIANGLES);

		if (fly_enable) {

			// acc_object_1 acts as a velocity: it is added to the position each frame (not each
			// tick), decays by 1%, then gains the sprite's constant speed.
			for (int i = 0; i < fly_count; ++i) {
				// we add the whole speed vector on the curren position
				// and add some air resistance for the acceleration vector

				pos_object_1[i].z += rotate[i];
				pos_object_1[i].x += acc_object_1[i].x;
				pos_object_1[i].y += acc_object_1[i].y;

				// Steady state comes where v = 0.99 v + s, that is v = 100 s: a speed of 0.0003
				// settles at 0.03 grid units per frame.
				acc_object_1[i].x *= 0.99f;
				acc_object_1[i].y *= 0.99f;
				acc_object_1[i].z *= 0.99f;

				acc_object_1[i].x += speed_object[i].x;
				acc_object_1[i].y += speed_object[i].y;

				// if the flys leave the screen we respawn them at the left
				// side.
				if (pos_object_1[i].x - size[i] > WIDTH || pos_object_1[i].y - size[i] > HEIGHT || pos_object_1[i].y + size[i] < 0) {

					// Unary minus binds before %, so this is -(|n| % WIDTH) * 0.2, giving x in
					// (-10, 0]. Math.abs(Integer.MIN_VALUE) stays negative, so in that one case x
					// comes out slightly positive.
					pos_object_1[i].x = -Math.abs(rnd.nextInt()) % WIDTH * 0.2f;
					// Respawn height lies between 5 and 5 + 49 * 0.8 = 44.2, away from the top and
					// bottom edges.
					pos_object_1[i].y = HEIGHT * 0.1f + Math.abs(rnd.nextInt()) % HEIGHT * 0.8f;

					speed_object[i].x = 0.0002f + 0.00005f * (Math.abs(rnd.nextInt()) % 5);
					speed_object[i].y = 0.0001f + 0.00003f * (Math.abs(rnd.nextInt()) % 5);
					size[i] = 1.0f + 0.05f * (Math.abs(rnd.nextInt()) % 20);
					rotate[i] = 0.2f + 0.1f * (Math.abs(rnd.nextInt()) % 10);
				}

				// Called with n = 4 for each sprite; after the first write the shared mesh is not
				// rebuilt.
				updateVertices(intp_object_1[i], 4);

				// Resets modelview, then translates to the sprite, scales and spins it; GL applies
				// these to the vertices in reverse order, so the spin happens about the sprite
				// center.
				gl.glLoadIdentity();
				gl.glTranslatef(pos_object_1[i].x, pos_object_1[i].y, 0);

				// Corrects the stretch of the square camera aspect: on a 1080x1920 portrait
				// surface x is scaled by size * 1.78.
				if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight())
					gl.glScalef(size[i], size[i] * Gdx.graphics.getWidth() / Gdx.graphics.getHeight(), 1);
				else
					gl.glScalef(size[i] * Gdx.graphics.getHeight() / Gdx.graphics.getWidth(), size[i], 1);
				// z holds the accumulated spin angle in degrees, raised by rotate[i] every frame.
				gl.glRotatef(pos_object_1[i].z, 0, 0, 1);

				textures.get(textureToParticleMapping[i]).bind();
				

				mesh_object_1.render(GL10.GL_TRIANGLES);

				

			}

		}

		batch.begin();
		batch.end();
	}

	/**
	 * Rebuilds textures in a fixed order (star1, star2, star3, soapbubble1, soapbubble2) with only
	 * the enabled types, then redraws the random mapping.
	 */
	public static void prepareTextures() {

		if (textures == null) {
			textures = new ArrayList<Texture>();
		} else {
			textures.clear();
		}

		if (fly_star1)
			textures.add(texture_object_star1);
		if (fly_star2)
			textures.add(texture_object_star2);
		if (fly_star3)
			textures.add(texture_object_star3);
		if (fly_soapbubble1)
			textures.add(texture_object_soapbubble1);
		if (fly_soapbubble2)
			textures.add(texture_object_soapbubble2);

		createTextureToParticleMapping();
	}

	/**
	 * Each active sprite gets a random index from 0 to textures.size() - 1; with an empty list it
	 * gets 0. Nothing changes when fly_enable is false.
	 */
	private static void createTextureToParticleMapping() {
		if (fly_enable) {
			for (int i = 0; i < fly_count; ++i) {
				int textureIndex = 0;

				if (textures.size() > 0)
					textureIndex = randInt(0, textures.size() - 1);

				textureToParticleMapping[i] = textureIndex;
			}
		}
	}

	public static int randInt(int min, int max) {

		// NOTE: Usually this should be a field rather than a method
		// variable so that it is not re-seeded every call.
		Random rand = new Random();

		// nextInt is normally exclusive of the top value,
		// so add 1 to make it inclusive
		int randomNum = rand.nextInt((max - min) + 1) + min;

		return randomNum;
	}

	@Override
	public boolean keyDown(int keycode) {

		return false;
	}

	@Override
	public boolean keyUp(int keycode) {

		return false;
	}

	@Override
	public boolean keyTyped(char character) {

		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		
		return false;
	}

	/**
	 * Returning false selects the GL10 fixed-function path that render uses.
	 */
	@Override
	public boolean needsGL20() {

		return false;
	}

	@Override
	public void pause() {

	}

	@SuppressLint("NewApi")
	@Override
	public void resume() {

	}

	/**
	 * Raised by setBackground, updateParticles and updateTexture; cleared by composeTexture only
	 * after the background has loaded.
	 */
	static boolean texture_update = true;

	@Override
	public boolean mouseMoved(int x, int y) {

		return false;
	}

	@Override
	public boolean scrolled(int amount) {

		return false;
	}

	/**
	 * Converts by encoding the bitmap as PNG and decoding the bytes into a Pixmap; PNG is
	 * lossless, so the quality argument of 0 has no effect. The result is null when compression
	 * fails.
	 */
	public static Pixmap bitmapToPixmap(Bitmap bitmap) {

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		Pixmap pixmap = null;
		if (bitmap.compress(Bitmap.CompressFormat.PNG, 0, outStream)) {
			byte[] img = outStream.toByteArray();
			pixmap = new Pixmap(img, 0, img.length);
		}
		return pixmap;
	}

	public void updateTexture() {
		texture_update = true;
	}

	private void composeTexture() {

		try {
			// The chosen number names an asset, for example 3 gives "bg3.jpg".
			background_path = "bg" + background_img + ".jpg";

			// The previous background is released once the new one has loaded.
			Texture previous = texture;
			texture = new Texture(Gdx.files.internal(background_path));
			if (previous != null) previous.dispose();
			texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);

			// Height over width of the image: a 2048x1024 background gives 0.5.
			texture_rate = (float) texture.getHeight() / (float) texture.getWidth();

			if (texture_offset < 0.0f) {
				texture_offset = (1.0f - (screen_rate * texture_rate)) / 2.0f;
			}

			// The previous pixmap is released before the new texture data replaces it.
			if (backupdata != null) backupdata.disposePixmap();

			backupdata = texture.getTextureData();

			// Cleared only after the background loaded; if loading throws, the flag stays set and
			// render tries again next frame.
			texture_update = false;

			// Load the selected particle textures
			if (fly_soapbubble1) {
				// Each selected sprite texture is disposed and loaded again on every compose;
				// unselected ones keep their current object.
				if (texture_object_soapbubble1 != null) texture_object_soapbubble1.dispose();
				texture_object_soapbubble1 = new Texture(Gdx.files.internal("particle1.png"), Pixmap.Format.RGBA8888, false);
				texture_object_soapbubble1.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			}

			if (fly_soapbubble2) {
				if (texture_object_soapbubble2 != null) texture_object_soapbubble2.dispose();
				texture_object_soapbubble2 = new Texture(Gdx.files.internal("particle2.png"), Pixmap.Format.RGBA8888, false);
				texture_object_soapbubble2.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			}

			if (fly_star1) {
				if (texture_object_star1 != null) texture_object_star1.dispose();
				texture_object_star1 = new Texture(Gdx.files.internal("particle3.png"), Pixmap.Format.RGBA8888, false);
				texture_object_star1.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			}

			if (fly_star2) {
				if (texture_object_star2 != null) texture_object_star2.dispose();
				texture_object_star2 = new Texture(Gdx.files.internal("particle4.png"), Pixmap.Format.RGBA8888, false);
				texture_object_star2.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			}

			if (fly_star3) {
				if (texture_object_star3 != null) texture_object_star3.dispose();
				texture_object_star3 = new Texture(Gdx.files.internal("particle5.png"), Pixmap.Format.RGBA8888, false);
				texture_object_star3.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			}
			// Create array for the texture
			prepareTextures();

		} catch (Exception ex) {
			// Any failure is printed and swallowed, so render goes on with whatever textures are
			// already loaded.
			ex.printStackTrace();
		}
	}

}// End of class
