// Stand-in for the game engine's MultiTouchController: a marker handed to the engine (touches are routed by the render view).
package org.anddev.andengine.extension.input.touch.controller;

import org.anddev.andengine.extension.input.touch.exception.MultiTouchException;

public class MultiTouchController {

	/**
	 * Never throws here, unlike AndEngine's, which throws without multi-touch support.
	 */
	public MultiTouchController() throws MultiTouchException {
	}
}
