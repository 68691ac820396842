// Stand-in for the game engine's MultiTouchController: a marker handed to the engine (touches are routed by the render view).
package org.anddev.andengine.e.a.a.a;

public class b_2 {

	public b_2() throws org.anddev.andengine.e.a.a.b.a_2 {
	}
}
