// Stand-in for the game engine's TextureManager (no OpenGL): loading an atlas only marks it loaded.
package org.anddev.andengine.opengl.c;

import java.util.ArrayList;
import java.util.List;

public class e_2 {

	private final List<org.anddev.andengine.opengl.c.a.a.a_2> loaded = new ArrayList<org.anddev.andengine.opengl.c.a.a.a_2>();

	/** Loads (marks loaded) the atlases. */
	public synchronized void a(org.anddev.andengine.opengl.c.a.a.a_2... pAtlases) {
		for (org.anddev.andengine.opengl.c.a.a.a_2 atlas : pAtlases) {
			if (!loaded.contains(atlas)) {
				loaded.add(atlas);
			}
		}
	}

}
