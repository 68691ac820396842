// Stand-in for the game engine's Camera: only its rectangle (no drawing).
package org.anddev.andengine.engine.camera;

public class Camera {

	private final float x;
	private final float y;
	private final float width;
	private final float height;

	public Camera(float pX, float pY, float pWidth, float pHeight) {
		x = pX;
		y = pY;
		width = pWidth;
		height = pHeight;
	}

	/** Width. */
	public float getWidth() {
		return width;
	}

	/** Height. */
	public float getHeight() {
		return height;
	}
}
