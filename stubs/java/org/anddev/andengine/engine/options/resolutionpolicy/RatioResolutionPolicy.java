// Stand-in for the game engine's RatioResolutionPolicy: just keeps the ratio (no drawing).
package org.anddev.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy {

	private final float width;
	private final float height;

	public RatioResolutionPolicy(float pWidth, float pHeight) {
		width = pWidth;
		height = pHeight;
	}
}
