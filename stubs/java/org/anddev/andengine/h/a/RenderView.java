// Stand-in for the game engine's render surface view (no drawing): turns MotionEvents into scene touch events in camera
// coordinates and hands them to the engine.
package org.anddev.andengine.h.a;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RenderView extends View {

	private org.anddev.andengine.c.a_2 engine;

	public RenderView(Context pContext) {
		super(pContext);
	}

	public RenderView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public void setEngine(org.anddev.andengine.c.a_2 pEngine) {
		engine = pEngine;
	}

	@Override
	public boolean onTouchEvent(MotionEvent pEvent) {
		if (engine == null) {
			return true;
		}
		float scaleX = 1f;
		float scaleY = 1f;
		org.anddev.andengine.c.a.a_2 camera = engine.getCamera();
		if (camera != null && getWidth() > 0 && getHeight() > 0) {
			scaleX = camera.e() / getWidth();
			scaleY = camera.f() / getHeight();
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
		engine.onSceneTouchEvent(new org.anddev.andengine.f.a.a_2(pEvent.getX(pIndex) * pScaleX,
				pEvent.getY(pIndex) * pScaleY, pAction, pEvent.getPointerId(pIndex)));
	}
}
