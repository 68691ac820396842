// Stand-in for the game engine's TiledTextureRegion (no OpenGL): an image split into columns x rows tiles.
package org.anddev.andengine.opengl.c.c;

import android.graphics.Bitmap;

public class d_2 extends b_2 {

	private final int columns;
	private final int rows;

	public d_2(Bitmap pBitmap, int pColumns, int pRows) {
		super(pBitmap);
		columns = pColumns;
		rows = pRows;
	}

	/** A copy: a new tiled region over the same image. */
	public d_2 q() {
		return new d_2(m(), columns, rows);
	}

}
