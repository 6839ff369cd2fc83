// Stand-in for the phone's GPU and Android's GL thread: GLSurfaceView starts no thread and makes no
// EGL context. The surface callbacks hand a GL10 that draws nothing to libGDX's renderer on the
// caller's thread, as the GL thread would; the host draws each frame through GPU. The GL10 gives
// out texture names and records, for each draw call, the texture that was bound.
package com.ralvinix.parislivewallpaper.stubs;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
	/** Texture bound at each draw call, in order. */
	public static final List<Integer> draws = new ArrayList<Integer>();
	private static int textureNames = 0;
	private static int boundTexture = 0;

	public static final GL10 GPU = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
		switch (method.getName()) {
		case "glGenTextures":
			IntBuffer names = (IntBuffer) args[1];
			for (int i = 0; i < (Integer) args[0]; i++)
				names.put(names.position() + i, ++textureNames);
			break;
		case "glBindTexture":
			boundTexture = (Integer) args[1];
			break;
		case "glDrawElements":
		case "glDrawArrays":
			draws.add(boundTexture);
			break;
		}
		return method.getReturnType() == int.class ? Integer.valueOf(0) : null;
	});

	private GLSurfaceView.Renderer renderer;

	@Implementation
	public void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	@Implementation
	public void surfaceCreated(SurfaceHolder holder) {
		// The GL thread's onSurfaceCreated would ask EGL for its context; only its GL set-up is done.
		ReflectionHelpers.callInstanceMethod(renderer, "setupGL", ClassParameter.from(GL10.class, GPU));
	}

	@Implementation
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		renderer.onSurfaceChanged(GPU, width, height);
	}

	/** The host draws continuously, so a request for a frame needs nothing more. */
	@Implementation
	public void requestRender() {
	}

	/**
	 * The real onResume restarts the GL thread; this stub does nothing because there is no thread.
	 */
	@Implementation
	public void onResume() {
	}
}
