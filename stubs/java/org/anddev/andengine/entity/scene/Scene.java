// Stand-in for the game engine's Scene (no drawing): attached entities plus registered touch areas; a touch goes to the
// registered areas containing the point, in registration order, until one returns true (optionally bound per pointer).
package org.anddev.andengine.entity.scene;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.input.touch.TouchEvent;

public class Scene {

	/** Stand-in for the game engine's ITouchArea. */
	public interface ITouchArea {

		/** Whether the scene point lies inside the area. */
		boolean contains(float pSceneX, float pSceneY);

		/** Scene point to area-local coordinates {x, y}. */
		float[] toLocal(float pSceneX, float pSceneY);

		/** Touch handler; true if the touch was used. */
		boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}

	private final List<Entity> children = new CopyOnWriteArrayList<Entity>();
	private final List<ITouchArea> touchAreas = new CopyOnWriteArrayList<ITouchArea>();
	private final Map<Integer, ITouchArea> boundAreas = new HashMap<Integer, ITouchArea>();
	private boolean bindingEnabled = false;

	/** Attaches an entity. */
	public void attachChild(Entity pEntity) {
		if (pEntity.getParent() != null || children.contains(pEntity)) {
			throw new IllegalStateException("Entity already attached");
		}
		// The entity's getParent() stays null, unlike the engine, where the scene becomes its
		// parent.
		children.add(pEntity);
	}

	/** Detaches an entity; true if it was attached. */
	public boolean detachChild(Entity pEntity) {
		return children.remove(pEntity);
	}

	/** Index of the entity among the children, or -1. */
	public int getChildIndex(Entity pEntity) {
		return children.indexOf(pEntity);
	}

	/** Registers a touch area (once). */
	public void registerTouchArea(ITouchArea pTouchArea) {
		if (!touchAreas.contains(pTouchArea)) {
			touchAreas.add(pTouchArea);
		}
	}

	/** Unregisters a touch area; true if it was registered. */
	public boolean unregisterTouchArea(ITouchArea pTouchArea) {
		boundAreas.values().removeAll(Collections.singleton(pTouchArea));
		return touchAreas.remove(pTouchArea);
	}

	/** Binds each pointer to the area that took its press. */
	public void setTouchAreaBindingEnabled(boolean pBindingEnabled) {
		bindingEnabled = pBindingEnabled;
		if (!pBindingEnabled) {
			boundAreas.clear();
		}
	}

	/** Dispatches a scene touch event; true if an area used it. */
	public boolean onSceneTouchEvent(TouchEvent pEvent) {
		Integer pointer = pEvent.getPointerId();
		if (bindingEnabled && !pEvent.isActionDown()) {
			ITouchArea bound = boundAreas.get(pointer);
			if (bound != null) {
				if (pEvent.isActionUp()) {
					boundAreas.remove(pointer);
				}
				return dispatch(bound, pEvent);
			}
		}
		for (ITouchArea area : touchAreas) {
			if (area.contains(pEvent.getX(), pEvent.getY()) && dispatch(area, pEvent)) {
				if (bindingEnabled && pEvent.isActionDown()) {
					boundAreas.put(pointer, area);
				}
				return true;
			}
		}
		return false;
	}

	private static boolean dispatch(ITouchArea pArea, TouchEvent pEvent) {
		float[] local = pArea.toLocal(pEvent.getX(), pEvent.getY());
		return pArea.onAreaTouched(pEvent, local[0], local[1]);
	}
}
