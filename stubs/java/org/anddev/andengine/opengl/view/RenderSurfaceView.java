// Stand-in for the game engine's render surface view (no drawing): turns MotionEvents into scene touch events in camera
// coordinates and hands them to the engine.
package org.anddev.andengine.opengl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * Extends a plain View and draws nothing, unlike the engine's OpenGL surface view. Each touch is
 * scaled from view pixels to camera size and passed to the engine, one event per pointer involved.
 */
public class RenderSurfaceView extends View {

	private Engine engine;

	public RenderSurfaceView(Context pContext) {
		super(pContext);
	}

	public RenderSurfaceView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public void setEngine(Engine pEngine) {
		engine = pEngine;
	}

	@Override
	public boolean onTouchEvent(MotionEvent pEvent) {
		if (engine == null) {
			return true;
		}
		float scaleX = 1f;
		float scaleY = 1f;
		Camera camera = engine.getCamera();
		if (camera != null && getWidth() > 0 && getHeight() > 0) {
			scaleX = camera.getWidth() / getWidth();
			scaleY = camera.getHeight() / getHeight();
		}
		int action = pEvent.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			send(pEvent, pEvent.getActionIndex(), action, scaleX, scaleY);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_CANCEL:
			for (int i = 0; i < pEvent.getPointerCount(); i++) {
				send(pEvent, i, action, scaleX, scaleY);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void send(MotionEvent pEvent, int pIndex, int pAction, float pScaleX, float pScaleY) {
		engine.onSceneTouchEvent(new TouchEvent(pEvent.getX(pIndex) * pScaleX,
				pEvent.getY(pIndex) * pScaleY, pAction, pEvent.getPointerId(pIndex)));
	}
}
