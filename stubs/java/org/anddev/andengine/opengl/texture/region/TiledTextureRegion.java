// Stand-in for the game engine's TiledTextureRegion (no OpenGL): an image split into columns x rows tiles.
package org.anddev.andengine.opengl.texture.region;

import android.graphics.Bitmap;

public class TiledTextureRegion extends TextureRegion {

	private final int columns;
	private final int rows;

	public TiledTextureRegion(Bitmap pBitmap, int pColumns, int pRows) {
		super(pBitmap);
		columns = pColumns;
		rows = pRows;
	}

	/** A copy: a new tiled region over the same image. */
	public TiledTextureRegion deepCopy() {
		return new TiledTextureRegion(getBitmap(), columns, rows);
	}

}
