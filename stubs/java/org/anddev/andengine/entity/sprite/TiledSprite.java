// Stand-in for the game engine's TiledSprite (no drawing): a Sprite over a tiled region, showing one current tile.
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class TiledSprite extends Sprite {

	private int currentTileIndex = 0;

	public TiledSprite(float pX, float pY, float pWidth, float pHeight, TiledTextureRegion pRegion) {
		super(pX, pY, pWidth, pHeight, pRegion);
	}

	/** Sets the current tile. */
	public void setCurrentTileIndex(int pTileIndex) {
		currentTileIndex = pTileIndex;
	}

	public int getCurrentTileIndex() {
		return currentTileIndex;
	}

	@Override
	public TiledTextureRegion getTextureRegion() {
		return (TiledTextureRegion) super.getTextureRegion();
	}
}
