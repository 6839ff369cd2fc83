// Stand-in for libGDX's native image decoder (Gdx2DPixmap.load): the JDK's ImageIO decodes the
// file into a direct buffer of RGB888 or, for images with alpha, RGBA8888 pixels.
package com.ralvinix.parislivewallpaper.stubs;

import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Gdx2DPixmap.class)
public class ShadowGdx2DPixmap {

	@Implementation
	protected static ByteBuffer load(long[] nativeData, byte[] buffer, int offset, int len, int requestedFormat) throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(buffer, offset, len));
		if (image == null)
			return null;
		boolean alpha = image.getColorModel().hasAlpha();
		ByteBuffer pixels = ByteBuffer.allocateDirect(image.getWidth() * image.getHeight() * (alpha ? 4 : 3));
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int argb = image.getRGB(x, y);
				pixels.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb);
				if (alpha)
					pixels.put((byte) (argb >>> 24));
			}
		}
		pixels.flip();
		nativeData[0] = 0;
		nativeData[1] = image.getWidth();
		nativeData[2] = image.getHeight();
		// Grey images come out as RGB888 or RGBA8888 here, whereas libGDX's native decoder keeps
		// them in its one- or two-channel formats.
		nativeData[3] = alpha ? Gdx2DPixmap.GDX2D_FORMAT_RGBA8888 : Gdx2DPixmap.GDX2D_FORMAT_RGB888;
		return pixels;
	}
}
