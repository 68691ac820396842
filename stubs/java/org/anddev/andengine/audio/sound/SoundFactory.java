// Stand-in for the game engine's SoundFactory: loads sounds into a SoundPool from the assets or from a file.
package org.anddev.andengine.audio.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;

public final class SoundFactory {

	private static String assetFolder = "";

	private SoundFactory() {
	}

	/** Resets the factory (asset folder back to ""). */
	public static void reset() {
		assetFolder = "";
	}

	/** Sets the asset folder, e.g. "sfx/". */
	public static void setAssetBasePath(String pAssetFolder) {
		// Any string is accepted, unlike the engine, which rejects one not ending in '/'.
		assetFolder = pAssetFolder;
	}

	/** Loads assetFolder + pAsset; throws IOException if the asset can't be opened. */
	public static Sound createSoundFromAsset(SoundManager pManager, Context pContext, String pAsset) throws IOException {
		AssetFileDescriptor afd = pContext.getAssets().openFd(assetFolder + pAsset);
		try {
			return new Sound(pManager, pManager.getSoundPool().load(afd, 1));
		} finally {
			afd.close();
		}
	}

	/** Loads a file path; throws IOException if the file can't be opened. */
	public static Sound createSoundFromPath(SoundManager pManager, String pPath) throws IOException {
		new FileInputStream(pPath).close();
		return new Sound(pManager, pManager.getSoundPool().load(pPath, 1));
	}
}
