package br.com.dalvelio.hiphopbeatz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;


/**
 * The start: does the host's part only. Builds HipHopPadsActivity through its lifecycle, lets the
 * engine's update loop run until the pad screen's scene is set, and prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		HipHopPadsActivity activity = Robolectric.buildActivity(HipHopPadsActivity.class).setup().get();
		// Runs the looper in up to 200 steps of 50 ms (10 s in all) until the engine shows the pad
		// scene.
		for (int i = 0; i < 200 && activity.getEngine().getScene() != ReflectionHelpers.getField(activity, "engineScene"); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// One more 50 ms step, so the scene's children are in place before they are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		ControlPanel panel = ReflectionHelpers.getField(activity, "padScene");
		int pads = 0;
		for (PadButton pad : panel.getPads()) {
			// A pad counts only if it is attached to the current scene.
			if (activity.getEngine().getScene().getChildIndex(pad.getButton()) > -1) pads++;
		}
		System.out.println("Pad screen: " + pads + " pads on the scene, group "
				+ ReflectionHelpers.<DrumPadController>getField(activity, "playback").getCurrentTrack()
				+ ", kit " + SettingsStore.getGroupAKit());
	}
}
