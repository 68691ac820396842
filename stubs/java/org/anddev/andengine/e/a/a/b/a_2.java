// Stand-in for the game engine's MultiTouchException: thrown when multi-touch is not available.
package org.anddev.andengine.e.a.a.b;

public class a_2 extends Exception {

	public a_2() {
		super();
	}
}
