// Stand-in for the game engine's ITimerCallback: called by a TimerHandler when its time has passed.
package org.anddev.andengine.c.b.b;

public interface a_2 {

	void a(b_2 pTimerHandler);
}
