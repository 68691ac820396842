// Stand-in for FMOD's Java side: FMOD is a proprietary audio engine that is not rebuilt, so init
// and close do nothing.
package org.fmod;

import android.content.Context;

public class FMOD {

	public static void init(Context context) {
	}

	public static void close() {
	}

}
