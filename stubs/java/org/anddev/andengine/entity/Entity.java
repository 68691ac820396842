// Stand-in for the game engine's Entity (no drawing): position relative to its parent, parent link, visibility, alpha, z-index.
package org.anddev.andengine.entity;

public class Entity {

	private final float x;
	private final float y;
	private Entity parent;
	private boolean visible = true;
	private float alpha = 1f;
	private int zIndex = 0;

	public Entity(float pX, float pY) {
		x = pX;
		y = pY;
	}

	/** Attaches a child; its position becomes relative to this entity. */
	public void attachChild(Entity pChild) {
		// Only the parent link is set; unlike the engine, no child list is kept.
		if (pChild.parent != null) {
			throw new IllegalStateException("Entity already has a parent");
		}
		pChild.parent = this;
	}

	/** Sets visibility. */
	public void setVisible(boolean pVisible) {
		visible = pVisible;
	}

	/** Visibility. */
	public boolean isVisible() {
		return visible;
	}

	/** Sets the z-index (stored only). */
	public void setZIndex(int pZIndex) {
		zIndex = pZIndex;
	}

	/** Sets alpha. */
	public void setAlpha(float pAlpha) {
		alpha = pAlpha;
	}

	/** Alpha. */
	public float getAlpha() {
		return alpha;
	}

	/** X relative to the parent. */
	public float getX() {
		return x;
	}

	/** Y relative to the parent. */
	public float getY() {
		return y;
	}

	public Entity getParent() {
		return parent;
	}

	/** Absolute (scene) x. */
	protected float sceneX() {
		return parent == null ? x : parent.sceneX() + x;
	}

	/** Absolute (scene) y. */
	protected float sceneY() {
		return parent == null ? y : parent.sceneY() + y;
	}
}
