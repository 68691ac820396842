// Stand-in for the game engine's TiledSprite (no drawing): a Sprite over a tiled region, showing one current tile.
package org.anddev.andengine.d.e;

public class c_2 extends b_2 {

	private int currentTileIndex = 0;

	public c_2(float pX, float pY, float pWidth, float pHeight, org.anddev.andengine.opengl.c.c.d_2 pRegion) {
		super(pX, pY, pWidth, pHeight, pRegion);
	}

	/** Sets the current tile. */
	public void b(int pTileIndex) {
		currentTileIndex = pTileIndex;
	}

	public int getCurrentTileIndex() {
		return currentTileIndex;
	}

	@Override
	public org.anddev.andengine.opengl.c.c.d_2 s() {
		return (org.anddev.andengine.opengl.c.c.d_2) super.s();
	}
}
