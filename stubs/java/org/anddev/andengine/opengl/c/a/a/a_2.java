// Stand-in for the game engine's BitmapTextureAtlas (no OpenGL): just its size and options.
package org.anddev.andengine.opengl.c.a.a;

public class a_2 {

	private final int width;
	private final int height;
	private final org.anddev.andengine.opengl.c.d_2 options;

	public a_2(int pWidth, int pHeight, org.anddev.andengine.opengl.c.d_2 pOptions) {
		width = pWidth;
		height = pHeight;
		options = pOptions;
	}
}
