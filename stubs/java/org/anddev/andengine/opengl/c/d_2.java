// Stand-in for the game engine's TextureOptions: only the shared instance b (no OpenGL).
package org.anddev.andengine.opengl.c;

public class d_2 {

	/** The default options. */
	public static final d_2 b = new d_2();

	private d_2() {
	}
}
