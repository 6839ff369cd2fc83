// Stand-in for the system's part in attaching a wallpaper engine: without the system's attach,
// WallpaperService.Engine cannot tell whether it runs in the wallpaper picker's preview. The host
// plays the home screen, so the engine is never a preview.
package com.ralvinix.parislivewallpaper.stubs;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {

	@Implementation
	public boolean isPreview() {
		return false;
	}
}
