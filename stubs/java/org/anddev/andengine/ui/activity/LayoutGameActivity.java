// Stand-in for the game engine's LayoutGameActivity (a BaseGameActivity with its own layout): builds the engine in onCreate, loads on the first onResume,
// and runs the engine's update loop on the main looper while resumed.
package org.anddev.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.view.RenderSurfaceView;

public abstract class LayoutGameActivity extends Activity {

	/** The engine. */
	protected Engine mEngine;

	private boolean gameLoaded = false;

	/** Builds and returns the engine. */
	public abstract Engine onLoadEngine();

	/** Loads resources. */
	public abstract void onLoadResources();

	/** Returns the first scene. */
	public abstract Scene onLoadScene();

	/** Runs once loading is complete. */
	public abstract void onLoadComplete();

	/** Layout id. */
	protected abstract int getLayoutID();

	/** Id of the RenderSurfaceView in that layout. */
	protected abstract int getRenderSurfaceViewID();

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mEngine = onLoadEngine();
		setContentView(getLayoutID());
		View view = findViewById(getRenderSurfaceViewID());
		if (view instanceof RenderSurfaceView) {
			((RenderSurfaceView) view).setEngine(mEngine);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!gameLoaded) {
			gameLoaded = true;
			onLoadResources();
			mEngine.setScene(onLoadScene());
			onLoadComplete();
		}
		mEngine.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mEngine != null) {
			mEngine.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mEngine != null) {
			mEngine.stop();
		}
	}

	/** The engine. */
	public Engine getEngine() {
		return mEngine;
	}

	/** Runs the Runnable on the engine's update thread, at the next update tick. */
	public void runOnUpdateThread(Runnable pRunnable) {
		mEngine.runOnUpdateThread(pRunnable);
	}
}
