// Stand-in for the ad network's SDK entry point: there is nothing to initialise.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	public static void initialize(Context context, String applicationId) {
	}

}
