package com.ralvinix.parislivewallpaper;

import com.badlogic.gdx.ApplicationListener;

/**
 * Base of the render engine: a libGDX listener that says whether it needs OpenGL ES 2.0.
 */
public abstract class GdxTemplate implements ApplicationListener {

	public abstract boolean needsGL20();

	/**
	 * Frees nothing here; a subclass that holds resources must override it.
	 */
	@Override
	public void dispose() {

	}
}
