// Stand-in for the game engine's TextureRegion (no OpenGL): holds the decoded image.
package org.anddev.andengine.opengl.texture.region;

import android.graphics.Bitmap;

public class TextureRegion {

	private final Bitmap bitmap;

	public TextureRegion(Bitmap pBitmap) {
		bitmap = pBitmap;
	}

	/** The region's image. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
