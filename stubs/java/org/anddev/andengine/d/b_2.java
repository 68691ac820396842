// Stand-in for the game engine's Entity (no drawing): position relative to its parent, parent link, visibility, alpha, z-index.
package org.anddev.andengine.d;

public class b_2 {

	private final float x;
	private final float y;
	private b_2 parent;
	private boolean visible = true;
	private float alpha = 1f;
	private int zIndex = 0;

	public b_2(float pX, float pY) {
		x = pX;
		y = pY;
	}

	/** Attaches a child; its position becomes relative to this entity. */
	public void c(b_2 pChild) {
		if (pChild.parent != null) {
			throw new IllegalStateException("Entity already has a parent");
		}
		pChild.parent = this;
	}

	/** Sets visibility. */
	public void a(boolean pVisible) {
		visible = pVisible;
	}

	/** Visibility. */
	public boolean a() {
		return visible;
	}

	/** Sets the z-index (stored only). */
	public void a(int pZIndex) {
		zIndex = pZIndex;
	}

	/** Sets alpha. */
	public void b(float pAlpha) {
		alpha = pAlpha;
	}

	/** Alpha. */
	public float d() {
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

	public b_2 getParent() {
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
