// Stand-in for libGDX's native buffer code (BufferUtils' natives): direct NIO buffers and copies.
package com.ralvinix.parislivewallpaper.stubs;

import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BufferUtils.class)
public class ShadowBufferUtils {

	@Implementation
	protected static ByteBuffer newDisposableByteBuffer(int numBytes) {
		return ByteBuffer.allocateDirect(numBytes).order(ByteOrder.nativeOrder());
	}

	/** Copies numFloats floats from src[offset] to the start of dst, a vertex array's ByteBuffer. */
	@Implementation
	protected static void copyJni(float[] src, Buffer dst, int numFloats, int offset) {
		ByteBuffer bytes = ((ByteBuffer) dst).duplicate().order(ByteOrder.nativeOrder());
		bytes.clear();
		bytes.asFloatBuffer().put(src, offset, numFloats);
	}
}
