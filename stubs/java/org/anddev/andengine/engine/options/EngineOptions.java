// Stand-in for the game engine's EngineOptions: holds the camera; the other options are only stored.
package org.anddev.andengine.engine.options;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;

public class EngineOptions {

	/** Screen orientation. */
	public enum ScreenOrientation {
		LANDSCAPE, SENSOR_LANDSCAPE
	}

	private final boolean fullScreen;
	private final ScreenOrientation orientation;
	private final RatioResolutionPolicy resolutionPolicy;
	private final Camera camera;
	private boolean needsSound = false;
	private int updateThreadPriority = 0;

	public EngineOptions(boolean pFullScreen, ScreenOrientation pOrientation, RatioResolutionPolicy pResolutionPolicy, Camera pCamera) {
		fullScreen = pFullScreen;
		orientation = pOrientation;
		resolutionPolicy = pResolutionPolicy;
		camera = pCamera;
	}

	/** Needs sound. */
	public EngineOptions setNeedsSound(boolean pNeedsSound) {
		needsSound = pNeedsSound;
		return this;
	}

	/** Update-thread priority (no effect: updates run on the main looper). */
	public EngineOptions setUpdateThreadPriority(int pPriority) {
		updateThreadPriority = pPriority;
		return this;
	}

	public Camera getCamera() {
		return camera;
	}
}
