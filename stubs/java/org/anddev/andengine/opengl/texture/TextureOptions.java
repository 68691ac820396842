// Stand-in for the game engine's TextureOptions: only the shared default instance (no OpenGL).
package org.anddev.andengine.opengl.texture;

public class TextureOptions {

	/** The default options. */
	public static final TextureOptions DEFAULT = new TextureOptions();

	private TextureOptions() {
	}
}
