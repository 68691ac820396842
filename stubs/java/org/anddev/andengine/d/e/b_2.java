// Stand-in for the game engine's Sprite (no drawing): a rectangle with a texture region; entity and touch area in one.
package org.anddev.andengine.d.e;

public class b_2 extends org.anddev.andengine.d.b_2 implements org.anddev.andengine.d.c.b_2.c_2 {

	private final float width;
	private final float height;
	private final org.anddev.andengine.opengl.c.c.b_2 region;
	private boolean culling = false;

	public b_2(float pX, float pY, float pWidth, float pHeight, org.anddev.andengine.opengl.c.c.b_2 pRegion) {
		super(pX, pY);
		width = pWidth;
		height = pHeight;
		region = pRegion;
	}

	/** Touch handler, overridden by the app; false by default. */
	public boolean a(org.anddev.andengine.f.a.a_2 pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		return false;
	}

	/** Culling (stored only). */
	public void b(boolean pCulling) {
		culling = pCulling;
	}

	/** Texture region. */
	public org.anddev.andengine.opengl.c.c.b_2 s() {
		return region;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public boolean contains(float pSceneX, float pSceneY) {
		float left = sceneX();
		float top = sceneY();
		return pSceneX >= left && pSceneX < left + width && pSceneY >= top && pSceneY < top + height;
	}

	public float[] toLocal(float pSceneX, float pSceneY) {
		return new float[] { pSceneX - sceneX(), pSceneY - sceneY() };
	}
}
