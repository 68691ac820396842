// Stand-in for the game engine's BitmapTextureAtlasTextureRegionFactory: reads an asset image with BitmapFactory
// and wraps it in a (tiled) texture region; the atlas position is ignored.
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public final class BitmapTextureAtlasTextureRegionFactory {

	private static String assetFolder = "";

	private BitmapTextureAtlasTextureRegionFactory() {
	}

	/** Sets the asset folder, e.g. "gfx/". */
	public static void setAssetBasePath(String pAssetFolder) {
		// Accepts any path; AndEngine requires empty or ending in "/".
		assetFolder = pAssetFolder;
	}

	/** A plain region over the asset image. */
	public static TextureRegion createFromAsset(BitmapTextureAtlas pAtlas, Context pContext, String pAsset, int pX, int pY) {
		// Never adds the image to pAtlas, unlike AndEngine.
		return new TextureRegion(readBitmap(pContext, pAsset));
	}

	/** A tiled region over the asset image. */
	public static TiledTextureRegion createTiledFromAsset(BitmapTextureAtlas pAtlas, Context pContext, String pAsset, int pX, int pY, int pColumns, int pRows) {
		return new TiledTextureRegion(readBitmap(pContext, pAsset), pColumns, pRows);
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
			Log.w("BitmapTextureAtlasTextureRegionFactory", "Cannot read asset " + assetFolder + pAsset, e);
		}
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
		return bitmap;
	}
}
