// Stand-in for the game engine's TextureManager (no OpenGL): loading an atlas only marks it loaded.
package org.anddev.andengine.opengl.texture;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class TextureManager {

	private final List<BitmapTextureAtlas> loaded = new ArrayList<BitmapTextureAtlas>();

	/** Loads (marks loaded) the atlases. */
	public synchronized void loadTextures(BitmapTextureAtlas... pAtlases) {
		for (BitmapTextureAtlas atlas : pAtlases) {
			if (!loaded.contains(atlas)) {
				loaded.add(atlas);
			}
		}
	}

}
