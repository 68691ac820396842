// Stand-in for the ad network's request: it only carries the per-network extras bundles, which
// tests can read back with getNetworkExtrasBundle.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {

	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	private final Map<Class<?>, Bundle> networkExtras;

	private AdRequest(Builder builder) {
		networkExtras = new HashMap<Class<?>, Bundle>(builder.networkExtras);
	}

	/**
	 * The bundle added for the given adapter class, or null if none was added.
	 */
	public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
		return networkExtras.get(adapterClass);
	}

	public static class Builder {

		private final Map<Class<?>, Bundle> networkExtras = new HashMap<Class<?>, Bundle>();

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
			networkExtras.put(adapterClass, extras);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}

	}

}
