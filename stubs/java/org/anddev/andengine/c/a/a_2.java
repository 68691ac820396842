// Stand-in for the game engine's Camera: only its rectangle (no drawing).
package org.anddev.andengine.c.a;

public class a_2 {

	private final float x;
	private final float y;
	private final float width;
	private final float height;

	public a_2(float pX, float pY, float pWidth, float pHeight) {
		x = pX;
		y = pY;
		width = pWidth;
		height = pHeight;
	}

	/** Width. */
	public float e() {
		return width;
	}

	/** Height. */
	public float f() {
		return height;
	}
}
