// Stand-in for the multidex support library: on one JVM classpath there is no secondary dex to install.
package android.support.multidex;

import android.content.Context;

public class MultiDex {

	public static void install(Context context) {
	}

}
