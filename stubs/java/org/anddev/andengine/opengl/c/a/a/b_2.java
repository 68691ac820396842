// Stand-in for the game engine's BitmapTextureAtlasTextureRegionFactory: reads an asset image with BitmapFactory
// and wraps it in a (tiled) texture region; the atlas position is ignored.
package org.anddev.andengine.opengl.c.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public final class b_2 {

	private static String assetFolder = "";

	private b_2() {
	}

	/** Sets the asset folder, e.g. "gfx/". */
	public static void a(String pAssetFolder) {
		assetFolder = pAssetFolder;
	}

	/** A plain region over the asset image. */
	public static org.anddev.andengine.opengl.c.c.b_2 a(a_2 pAtlas, Context pContext, String pAsset, int pX, int pY) {
		return new org.anddev.andengine.opengl.c.c.b_2(readBitmap(pContext, pAsset));
	}

	/** A tiled region over the asset image. */
	public static org.anddev.andengine.opengl.c.c.d_2 a(a_2 pAtlas, Context pContext, String pAsset, int pX, int pY, int pColumns, int pRows) {
		return new org.anddev.andengine.opengl.c.c.d_2(readBitmap(pContext, pAsset), pColumns, pRows);
	}

	/** Decodes assetFolder + pAsset; an unreadable image gives a 1x1 transparent bitmap (and a log warning). */
	private static Bitmap readBitmap(Context pContext, String pAsset) {
		Bitmap bitmap = null;
		try {
			InputStream in = pContext.getAssets().open(assetFolder + pAsset);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w("b_2", "Cannot read asset " + assetFolder + pAsset, e);
		}
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
		return bitmap;
	}
}
