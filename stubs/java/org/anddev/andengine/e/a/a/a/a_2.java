// Stand-in for the game engine's MultiTouch helper: says whether the device reports multi-touch.
package org.anddev.andengine.e.a.a.a;

import android.content.Context;
import android.content.pm.PackageManager;

public final class a_2 {

	private a_2() {
	}

	/** Whether PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH is present. */
	public static boolean a(Context pContext) throws org.anddev.andengine.e.a.a.b.a_2 {
		return pContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	}
}
