// Stand-in for the game engine's TouchEvent: a touch in scene coordinates with its MotionEvent action and pointer id.
package org.anddev.andengine.input.touch;

import android.view.MotionEvent;

public class TouchEvent {

	private final float x;
	private final float y;
	private final int action;
	private final int pointerId;

	/** pAction is a masked MotionEvent action (ACTION_DOWN, ACTION_POINTER_UP, ...). */
	public TouchEvent(float pX, float pY, int pAction, int pPointerId) {
		x = pX;
		y = pY;
		action = pAction;
		pointerId = pPointerId;
	}

	public TouchEvent(float pX, float pY, int pAction) {
		this(pX, pY, pAction, 0);
	}

	/** Press: ACTION_DOWN or ACTION_POINTER_DOWN. */
	public boolean isActionDown() {
		return action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN;
	}

	/** Release: ACTION_UP, ACTION_POINTER_UP or ACTION_CANCEL. */
	public boolean isActionUp() {
		return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public int getAction() {
		return action;
	}

	public int getPointerId() {
		return pointerId;
	}
}
