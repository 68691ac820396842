// Stand-in for Vungle's mediation extras builder: the built bundle holds the placement ids.
package com.vungle.mediation;

import android.os.Bundle;

public class VungleExtrasBuilder {

	private final String[] placements;

	public VungleExtrasBuilder(String[] placements) {
		this.placements = placements;
	}

	/**
	 * The placements are stored under "allPlacements".
	 */
	public Bundle build() {
		Bundle bundle = new Bundle();
		bundle.putStringArray("allPlacements", placements);
		return bundle;
	}

}
