// Stand-in for the game engine's SoundFactory: loads sounds into a SoundPool from the assets or from a file.
package org.anddev.andengine.a.b;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;

public final class b_2 {

	private static String assetFolder = "";

	private b_2() {
	}

	/** Resets the factory (asset folder back to ""). */
	public static void a() {
		assetFolder = "";
	}

	/** Sets the asset folder, e.g. "sfx/". */
	public static void a(String pAssetFolder) {
		assetFolder = pAssetFolder;
	}

	/** Loads assetFolder + pAsset; throws IOException if the asset can't be opened. */
	public static a_2 a(c_2 pManager, Context pContext, String pAsset) throws IOException {
		AssetFileDescriptor afd = pContext.getAssets().openFd(assetFolder + pAsset);
		try {
			return new a_2(pManager, pManager.c().load(afd, 1));
		} finally {
			afd.close();
		}
	}

	/** Loads a file path; throws IOException if the file can't be opened. */
	public static a_2 a(c_2 pManager, String pPath) throws IOException {
		new FileInputStream(pPath).close();
		return new a_2(pManager, pManager.c().load(pPath, 1));
	}
}
