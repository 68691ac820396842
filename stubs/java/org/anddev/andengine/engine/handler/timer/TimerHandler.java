// Stand-in for the game engine's TimerHandler: an update handler that calls its callback once after a given time.
package org.anddev.andengine.engine.handler.timer;

public class TimerHandler {

	private final float seconds;
	private final ITimerCallback callback;
	private float elapsed = 0f;
	private boolean fired = false;

	public TimerHandler(float pSeconds, ITimerCallback pCallback) {
		seconds = pSeconds;
		callback = pCallback;
	}

	/** Called by the engine on each update tick with the seconds since the last one. */
	public void onUpdate(float pSecondsElapsed) {
		if (fired) {
			return;
		}
		elapsed += pSecondsElapsed;
		if (elapsed >= seconds) {
			fired = true;
			callback.onTimePassed(this);
		}
	}

	/** Re-arms the timer for another period. */
	public void reset() {
		elapsed = 0f;
		fired = false;
	}
}
