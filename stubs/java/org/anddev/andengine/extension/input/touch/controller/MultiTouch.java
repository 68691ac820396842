// Stand-in for the game engine's MultiTouch helper: says whether the device reports multi-touch.
package org.anddev.andengine.extension.input.touch.controller;

import android.content.Context;
import android.content.pm.PackageManager;

import org.anddev.andengine.extension.input.touch.exception.MultiTouchException;

public final class MultiTouch {

	private MultiTouch() {
	}

	/** Whether PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH is present. */
	public static boolean isSupported(Context pContext) throws MultiTouchException {
		return pContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	}
}
