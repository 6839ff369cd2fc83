// Stand-in for libGDX's native matrix code (Matrix4's natives): the same sums done in Java, with
// libGDX's own Java Matrix4.inv() and Vector3.prj().
package com.ralvinix.parislivewallpaper.stubs;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Matrix4.class)
public class ShadowMatrix4 {

	/** mata = mata * matb, both column-major. */
	@Implementation
	public static void mul(float[] mata, float[] matb) {
		float[] product = new float[16];
		for (int column = 0; column < 4; column++)
			for (int row = 0; row < 4; row++)
				for (int k = 0; k < 4; k++)
					product[column * 4 + row] += mata[k * 4 + row] * matb[column * 4 + k];
		System.arraycopy(product, 0, mata, 0, 16);
	}

	@Implementation
	public static boolean inv(float[] values) {
		try {
			System.arraycopy(new Matrix4(values).inv().val, 0, values, 0, 16);
			return true;
		} catch (RuntimeException singular) {
			return false;
		}
	}

	@Implementation
	public static void prj(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
		Matrix4 matrix = new Matrix4(mat);
		for (int i = 0; i < numVecs; i++, offset += stride) {
			Vector3 v = new Vector3(vecs[offset], vecs[offset + 1], vecs[offset + 2]).prj(matrix);
			vecs[offset] = v.x;
			vecs[offset + 1] = v.y;
			vecs[offset + 2] = v.z;
		}
	}
}
