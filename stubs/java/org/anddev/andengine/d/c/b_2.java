// Stand-in for the game engine's Scene (no drawing): attached entities plus registered touch areas; a touch goes to the
// registered areas containing the point, in registration order, until one returns true (optionally bound per pointer).
package org.anddev.andengine.d.c;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class b_2 {

	/** Stand-in for the game engine's ITouchArea. */
	public interface c_2 {

		/** Whether the scene point lies inside the area. */
		boolean contains(float pSceneX, float pSceneY);

		/** Scene point to area-local coordinates {x, y}. */
		float[] toLocal(float pSceneX, float pSceneY);

		/** Touch handler; true if the touch was used. */
		boolean a(org.anddev.andengine.f.a.a_2 pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}

	private final List<org.anddev.andengine.d.b_2> children = new CopyOnWriteArrayList<org.anddev.andengine.d.b_2>();
	private final List<c_2> touchAreas = new CopyOnWriteArrayList<c_2>();
	private final Map<Integer, c_2> boundAreas = new HashMap<Integer, c_2>();
	private boolean bindingEnabled = false;

	/** Attaches an entity. */
	public void c(org.anddev.andengine.d.b_2 pEntity) {
		if (pEntity.getParent() != null || children.contains(pEntity)) {
			throw new IllegalStateException("Entity already attached");
		}
		children.add(pEntity);
	}

	/** Detaches an entity; true if it was attached. */
	public boolean d(org.anddev.andengine.d.b_2 pEntity) {
		return children.remove(pEntity);
	}

	/** Index of the entity among the children, or -1. */
	public int b(org.anddev.andengine.d.b_2 pEntity) {
		return children.indexOf(pEntity);
	}

	/** Registers a touch area (once). */
	public void a(c_2 pTouchArea) {
		if (!touchAreas.contains(pTouchArea)) {
			touchAreas.add(pTouchArea);
		}
	}

	/** Unregisters a touch area; true if it was registered. */
	public boolean b(c_2 pTouchArea) {
		boundAreas.values().removeAll(Collections.singleton(pTouchArea));
		return touchAreas.remove(pTouchArea);
	}

	/** Binds each pointer to the area that took its press. */
	public void b(boolean pBindingEnabled) {
		bindingEnabled = pBindingEnabled;
		if (!pBindingEnabled) {
			boundAreas.clear();
		}
	}

	/** Dispatches a scene touch event; true if an area used it. */
	public boolean onSceneTouchEvent(org.anddev.andengine.f.a.a_2 pEvent) {
		Integer pointer = pEvent.getPointerId();
		if (bindingEnabled && !pEvent.f()) {
			c_2 bound = boundAreas.get(pointer);
			if (bound != null) {
				if (pEvent.g()) {
					boundAreas.remove(pointer);
				}
				return dispatch(bound, pEvent);
			}
		}
		for (c_2 area : touchAreas) {
			if (area.contains(pEvent.getX(), pEvent.getY()) && dispatch(area, pEvent)) {
				if (bindingEnabled && pEvent.f()) {
					boundAreas.put(pointer, area);
				}
				return true;
			}
		}
		return false;
	}

	private static boolean dispatch(c_2 pArea, org.anddev.andengine.f.a.a_2 pEvent) {
		float[] local = pArea.toLocal(pEvent.getX(), pEvent.getY());
		return pArea.a(pEvent, local[0], local[1]);
	}
}
