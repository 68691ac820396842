// Stand-in for the game engine's EngineOptions: holds the camera; the other options are only stored.
package org.anddev.andengine.c.c;

public class a_2 {

	/** Screen orientation. */
	public enum a_3 {
		LANDSCAPE, SENSOR_LANDSCAPE
	}

	private final boolean fullScreen;
	private final a_3 orientation;
	private final org.anddev.andengine.c.c.a.c_2 resolutionPolicy;
	private final org.anddev.andengine.c.a.a_2 camera;
	private boolean needsSound = false;
	private int updateThreadPriority = 0;

	public a_2(boolean pFullScreen, a_3 pOrientation, org.anddev.andengine.c.c.a.c_2 pResolutionPolicy, org.anddev.andengine.c.a.a_2 pCamera) {
		fullScreen = pFullScreen;
		orientation = pOrientation;
		resolutionPolicy = pResolutionPolicy;
		camera = pCamera;
	}

	/** Needs sound. */
	public a_2 a(boolean pNeedsSound) {
		needsSound = pNeedsSound;
		return this;
	}

	/** Update-thread priority (no effect: updates run on the main looper). */
	public a_2 a(int pPriority) {
		updateThreadPriority = pPriority;
		return this;
	}

	public org.anddev.andengine.c.a.a_2 getCamera() {
		return camera;
	}
}
