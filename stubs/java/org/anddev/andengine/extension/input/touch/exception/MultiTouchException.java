// Stand-in for the game engine's MultiTouchException: thrown when multi-touch is not available.
package org.anddev.andengine.extension.input.touch.exception;

public class MultiTouchException extends Exception {

	public MultiTouchException() {
		super();
	}
}
