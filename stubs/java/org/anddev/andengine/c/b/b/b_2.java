// Stand-in for the game engine's TimerHandler: an update handler that calls its callback once after a given time.
package org.anddev.andengine.c.b.b;

public class b_2 {

	private final float seconds;
	private final a_2 callback;
	private float elapsed = 0f;
	private boolean fired = false;

	public b_2(float pSeconds, a_2 pCallback) {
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
			callback.a(this);
		}
	}

	/** Re-arms the timer for another period. */
	public void a() {
		elapsed = 0f;
		fired = false;
	}
}
