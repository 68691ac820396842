// Stand-in for the game engine's Engine (no drawing): the "update thread" is the main looper, ticking every ~16 ms while started;
// each tick runs the queued Runnables, then the registered TimerHandlers. Touches go to the current scene synchronously.
package org.anddev.andengine.c;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

	private static final long TICK_MILLIS = 16;

	private final org.anddev.andengine.c.c.a_2 options;
	private final org.anddev.andengine.opengl.c.e_2 textureManager = new org.anddev.andengine.opengl.c.e_2();
	private final List<org.anddev.andengine.c.b.b.b_2> updateHandlers = new ArrayList<org.anddev.andengine.c.b.b.b_2>();
	private final List<Runnable> queuedRunnables = new ArrayList<Runnable>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private org.anddev.andengine.e.a.a.a.b_2 touchController;
	private org.anddev.andengine.d.c.b_2 scene;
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

	public a_2(org.anddev.andengine.c.c.a_2 pOptions) {
		options = pOptions;
	}

	/** Sets the touch controller (stored only). */
	public void a(org.anddev.andengine.e.a.a.a.b_2 pTouchController) {
		touchController = pTouchController;
	}

	/** Registers an update handler. */
	public void a(org.anddev.andengine.c.b.b.b_2 pHandler) {
		synchronized (updateHandlers) {
			if (!updateHandlers.contains(pHandler)) {
				updateHandlers.add(pHandler);
			}
		}
	}

	/** Unregisters an update handler. */
	public void b(org.anddev.andengine.c.b.b.b_2 pHandler) {
		synchronized (updateHandlers) {
			updateHandlers.remove(pHandler);
		}
	}

	/** Sets the current scene. */
	public void a(org.anddev.andengine.d.c.b_2 pScene) {
		scene = pScene;
	}

	public org.anddev.andengine.d.c.b_2 getScene() {
		return scene;
	}

	/** The texture manager. */
	public org.anddev.andengine.opengl.c.e_2 h() {
		return textureManager;
	}

	public org.anddev.andengine.c.a.a_2 getCamera() {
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
		List<Runnable> runnables;
		synchronized (queuedRunnables) {
			runnables = new ArrayList<Runnable>(queuedRunnables);
			queuedRunnables.clear();
		}
		for (Runnable r : runnables) {
			r.run();
		}
		List<org.anddev.andengine.c.b.b.b_2> handlers;
		synchronized (updateHandlers) {
			handlers = new ArrayList<org.anddev.andengine.c.b.b.b_2>(updateHandlers);
		}
		for (org.anddev.andengine.c.b.b.b_2 h : handlers) {
			h.onUpdate(pSecondsElapsed);
		}
	}

	/** Hands a scene touch event to the current scene; false if there is none. */
	public boolean onSceneTouchEvent(org.anddev.andengine.f.a.a_2 pEvent) {
		org.anddev.andengine.d.c.b_2 s = scene;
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
