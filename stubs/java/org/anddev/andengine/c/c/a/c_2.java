// Stand-in for the game engine's RatioResolutionPolicy: just keeps the ratio (no drawing).
package org.anddev.andengine.c.c.a;

public class c_2 {

	private final float width;
	private final float height;

	public c_2(float pWidth, float pHeight) {
		width = pWidth;
		height = pHeight;
	}
}
