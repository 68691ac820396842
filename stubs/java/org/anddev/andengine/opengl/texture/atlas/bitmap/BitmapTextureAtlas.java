// Stand-in for the game engine's BitmapTextureAtlas (no OpenGL): just its size and options.
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import org.anddev.andengine.opengl.texture.TextureOptions;

public class BitmapTextureAtlas {

	private final int width;
	private final int height;
	private final TextureOptions options;

	/**
	 * No power-of-two check here; AndEngine throws IllegalArgumentException.
	 */
	public BitmapTextureAtlas(int pWidth, int pHeight, TextureOptions pOptions) {
		width = pWidth;
		height = pHeight;
		options = pOptions;
	}
}
