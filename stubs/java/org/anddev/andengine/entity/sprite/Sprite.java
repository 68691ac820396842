// Stand-in for the game engine's Sprite (no drawing): a rectangle with a texture region; entity and touch area in one.
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class Sprite extends Entity implements Scene.ITouchArea {

	private final float width;
	private final float height;
	private final TextureRegion region;
	private boolean culling = false;

	public Sprite(float pX, float pY, float pWidth, float pHeight, TextureRegion pRegion) {
		super(pX, pY);
		width = pWidth;
		height = pHeight;
		region = pRegion;
	}

	/** Touch handler, overridden by the app; false by default. */
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		return false;
	}

	/** Culling (stored only). */
	public void setCullingEnabled(boolean pCulling) {
		culling = pCulling;
	}

	/** Texture region. */
	public TextureRegion getTextureRegion() {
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
