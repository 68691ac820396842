// Stand-in for the game engine's TextureRegion (no OpenGL): holds the decoded image.
package org.anddev.andengine.opengl.c.c;

import android.graphics.Bitmap;

public class b_2 {

	private final Bitmap bitmap;

	public b_2(Bitmap pBitmap) {
		bitmap = pBitmap;
	}

	/** The region's image. */
	public Bitmap m() {
		return bitmap;
	}
}
