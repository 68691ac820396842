// Stand-in for the game engine's BaseGameActivity: builds the engine in onCreate, loads on the first onResume,
// and runs the engine's update loop on the main looper while resumed.
package org.anddev.andengine.h.a;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public abstract class c_2 extends Activity {

	/** The engine. */
	protected org.anddev.andengine.c.a_2 b;

	private boolean gameLoaded = false;

	/** Builds and returns the engine. */
	public abstract org.anddev.andengine.c.a_2 r();

	/** Loads resources. */
	public abstract void u();

	/** Returns the first scene. */
	public abstract org.anddev.andengine.d.c.b_2 v();

	/** Runs once loading is complete. */
	public abstract void w();

	/** Layout id. */
	protected abstract int y();

	/** Id of the RenderView in that layout. */
	protected abstract int z();

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		b = r();
		setContentView(y());
		View view = findViewById(z());
		if (view instanceof RenderView) {
			((RenderView) view).setEngine(b);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!gameLoaded) {
			gameLoaded = true;
			u();
			b.a(v());
			w();
		}
		b.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (b != null) {
			b.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (b != null) {
			b.stop();
		}
	}

	/** The engine. */
	public org.anddev.andengine.c.a_2 J() {
		return b;
	}

	/** Runs the Runnable on the engine's update thread, at the next update tick. */
	public void a(Runnable pRunnable) {
		b.runOnUpdateThread(pRunnable);
	}
}
