// Stand-in for the game engine's Engine (no drawing): the "update thread" is the main looper, ticking every ~16 ms while started;
// each tick runs the queued Runnables, then the registered TimerHandlers. Touches go to the current scene synchronously.
package org.anddev.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.extension.input.touch.controller.MultiTouchController;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureManager;

public class Engine {

	private static final long TICK_MILLIS = 16;

	private final EngineOptions options;
	private final TextureManager textureManager = new TextureManager();
	private final List<TimerHandler> updateHandlers = new ArrayList<TimerHandler>();
	private final List<Runnable> queuedRunnables = new ArrayList<Runnable>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MultiTouchController touchController;
	private Scene scene;
	private boolean running = false;
	private long lastTickMillis;

	private final Runnable tick = new Runnable() {
		public void run() {
			if (!running) {
				return;
			}
			handler.postDelayed(this, TICK_MILLIS);
			long now = SystemClock.uptimeMillis();
			float seconds = (now - lastTickMillis) / 1000f;
			lastTickMillis = now;
			onUpdate(seconds);
		}
	};

	public Engine(EngineOptions pOptions) {
		options = pOptions;
	}

	/** Sets the touch controller (stored only). */
	public void setTouchController(MultiTouchController pTouchController) {
		touchController = pTouchController;
	}

	/** Registers an update handler. */
	public void registerUpdateHandler(TimerHandler pHandler) {
		synchronized (updateHandlers) {
			if (!updateHandlers.contains(pHandler)) {
				updateHandlers.add(pHandler);
			}
		}
	}

	/** Unregisters an update handler. */
	public void unregisterUpdateHandler(TimerHandler pHandler) {
		synchronized (updateHandlers) {
			updateHandlers.remove(pHandler);
		}
	}

	/** Sets the current scene. */
	public void setScene(Scene pScene) {
		scene = pScene;
	}

	public Scene getScene() {
		return scene;
	}

	/** The texture manager. */
	public TextureManager getTextureManager() {
		return textureManager;
	}

	public Camera getCamera() {
		return options.getCamera();
	}

	/** Queues a Runnable for the next update tick (any thread). */
	public void runOnUpdateThread(Runnable pRunnable) {
		synchronized (queuedRunnables) {
			queuedRunnables.add(pRunnable);
		}
	}

	/** One update tick: runs the queued Runnables, then every update handler. */
	public void onUpdate(float pSecondsElapsed) {
		// Unlike the engine's update, the scene and camera are not updated here: only queued
		// runnables and handlers run.
		List<Runnable> runnables;
		synchronized (queuedRunnables) {
			runnables = new ArrayList<Runnable>(queuedRunnables);
			queuedRunnables.clear();
		}
		for (Runnable r : runnables) {
			r.run();
		}
		List<TimerHandler> handlers;
		synchronized (updateHandlers) {
			handlers = new ArrayList<TimerHandler>(updateHandlers);
		}
		for (TimerHandler h : handlers) {
			h.onUpdate(pSecondsElapsed);
		}
	}

	/** Hands a scene touch event to the current scene; false if there is none. */
	public boolean onSceneTouchEvent(TouchEvent pEvent) {
		Scene s = scene;
		return s != null && s.onSceneTouchEvent(pEvent);
	}

	/** Starts the update loop on the main looper (first tick posted at once). */
	public void start() {
		if (running) {
			return;
		}
		running = true;
		lastTickMillis = SystemClock.uptimeMillis();
		handler.post(tick);
	}

	/** Stops the update loop. */
	public void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}
}
