/*
 * Base for the app's Robolectric tests. start() builds HipHopPadsActivity through its lifecycle
 * and waits until the engine shows the scene held in the activity's engineScene field, so it must
 * run before any accessor that reads activity. The accessors reach private fields of the activity
 * and its DrumPadController by reflection. touch() turns a sprite's middle into a MotionEvent on
 * the render view, and finish() clears the test purchase and tears the activity down after each
 * test.
 */
package br.com.dalvelio.hiphopbeatz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import br.com.dalvelio.hiphopbeatz.billing.BillingHelper;

import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;

/** Starts the app in its host and does what a person does: touches, waits, answers the system. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Null until start(); finish() checks it, so tests that never launch the app skip the
	 * teardown.
	 */
	protected ActivityController<HipHopPadsActivity> controller;
	protected HipHopPadsActivity activity;

	/** Ends the app, which stops its loop pads: their timers would outlive the test. */
	@After
	public void finish() {
		// Clears the test purchase so the next test does not begin with this one's.
		BillingHelper.setPurchasedSkuForTest(null);
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void grantStorage() {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Launches HipHopPadsActivity and lets the update loop run until the pad screen is set. */
	protected HipHopPadsActivity start() {
		controller = Robolectric.buildActivity(HipHopPadsActivity.class).setup();
		activity = controller.get();
		// The null check matters: before the scene is built, both sides could be null and compare
		// equal.
		await(() -> activity.getEngine().getScene() != null && activity.getEngine().getScene() == field("engineScene"));
		idle(100);
		return activity;
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper and lets worker threads go on until the condition holds. */
	protected static void await(BooleanSupplier condition) {
		// Twenty seconds of real time. Each round advances the looper's clock by 20 ms, then
		// sleeps 20 ms of wall time so background threads can make progress before the condition
		// is read again.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle(20);
			SystemClock.sleep(0);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected <T> T field(String name) {
		// The cast is unchecked, so a wrong field type only fails with ClassCastException at the
		// caller's assignment.
		return (T) ReflectionHelpers.getField(activity, name);
	}

	protected ControlPanel panel() {
		return field("padScene");
	}

	protected DrumPadController pads() {
		return field("playback");
	}

	protected RecordPlayer player() {
		return activity.getRecordPlayer();
	}

	protected LoopPad loopPad(int track, int pad) {
		String[] lists = { "trackOnePads", "trackTwoPads", "trackThreePads" };
		// track counts from 1 and picks the list, so track 1 reads trackOnePads; pad is a 0-based
		// index into that list.
		return ReflectionHelpers.<List<LoopPad>>getField(pads(), lists[track - 1]).get(pad);
	}

	/** Pad plays at full volume; the loader's silent checks play at volume 0. */
	protected int padPlays() {
		ShadowSoundPool pool = shadowOf(ReflectionHelpers.<SoundManager>getField(pads(), "soundPool").getSoundPool());
		int plays = 0;
		// Only playbacks whose left volume is exactly 1 are counted.
		for (ShadowSoundPool.Playback playback : ReflectionHelpers.<List<ShadowSoundPool.Playback>>getField(pool, "playedSounds")) {
			if (playback.leftVolume == 1) plays++;
		}
		return plays;
	}

	protected boolean onScene(Entity entity) {
		return activity.getEngine().getScene().getChildIndex(entity) > -1;
	}

	protected static int tile(TiledSprite sprite) {
		return sprite.getCurrentTileIndex();
	}

	protected void press(Sprite sprite) {
		touch(sprite, MotionEvent.ACTION_DOWN);
	}

	protected void release(Sprite sprite) {
		touch(sprite, MotionEvent.ACTION_UP);
	}

	protected void tap(Sprite sprite) {
		press(sprite);
		release(sprite);
	}

	/** A MotionEvent on the render view at the middle of the sprite. */
	private void touch(Sprite sprite, int action) {
		// toLocal(0, 0) is the scene origin seen from the sprite, so subtracting it gives the
		// sprite's centre in scene units. For example, an unrotated 40x20 sprite at (100, 50)
		// gives origin (-100, -50) and a centre of (120, 60).
		float[] origin = sprite.toLocal(0, 0);
		float x = sprite.getWidth() / 2 - origin[0];
		float y = sprite.getHeight() / 2 - origin[1];
		View view = activity.findViewById(R.id.xmllayoutRenderSurfaceView);
		// Camera units become view pixels only once the view has a size. With camera width 800 and
		// view width 1600, x is doubled; before layout, the coordinates pass through unscaled.
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			x = x * view.getWidth() / activity.getEngine().getCamera().getWidth();
			y = y * view.getHeight() / activity.getEngine().getCamera().getHeight();
		}
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Starts the activity that the given one asked for, through its lifecycle. */
	protected static <A extends Activity> A startNext(Activity from, Class<A> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails unless an activity was started and its intent names exactly this class.
		assertTrue("no " + type.getSimpleName() + " started", intent != null && type.getName().equals(intent.getComponent().getClassName()));
		// The activity is built from the recorded intent, so it receives the extras its caller
		// set.
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
