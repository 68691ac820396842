// Stand-in for InMobi's SDK: init does nothing.
package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

public class InMobiSdk {

	public static void init(Context context, String accountId, JSONObject consentObject) {
	}

}
