/*
 * Starts the manifest's launcher activity and then each activity it goes on to start, the way
 * Android would, building them through Robolectric and draining the main looper so posted work has
 * run. Tests chain launch, then next for every activity a click starts, wait with board for a
 * game's panel, drive views with touch, drag and tap, and save screenshots with png. All methods
 * share the one main looper that Robolectric gives the test.
 */
package com.obririo.games.oldphoto.puzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts activities as Android would and drives them: the tests' shared helper. */
class Play {
	/** Resolves the launcher intent from the manifest and starts that activity. */
	static ActivityController<? extends Activity> launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// found.get(0) needs the manifest to declare a launcher activity for this package; with
		// none it throws, and with several the first one returned is started.
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, so its views are
		// laid out when it returns.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
		idle();
		return controller;
	}

	/** Starts the activity that the given one asked for, with its intent. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each start can be followed only
		// once; no start, or a start of a different class, fails with the intent in the message.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("not started: " + type.getSimpleName() + " but " + intent);
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Idles the main looper until the game's board is ready. */
	static Panel board(Engine engine) throws Exception {
		Panel panel = engine.getPanel();
		// Polls at most 500 times with 10 ms sleeps, about five seconds; sleeping gives other
		// threads time, and idle runs what they posted to the main looper.
		for (int i = 0; i < 500 && !panel.ready; i++) {
			Thread.sleep(10);
			idle();
		}
		if (!panel.ready) throw new AssertionError("the board was not built");
		return panel;
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A drag through the given points (x, y pairs), with the finger lifted at the last. */
	static void drag(View view, float... xy) {
		touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		// Each segment becomes four moves at quarter steps: from (0,0) to (100,40) they land at
		// (25,10), (50,20), (75,30) and (100,40).
		for (int i = 2; i < xy.length; i += 2) {
			float x0 = xy[i - 2], y0 = xy[i - 1];
			for (int k = 1; k <= 4; k++) touch(view, MotionEvent.ACTION_MOVE, x0 + (xy[i] - x0) * k / 4, y0 + (xy[i + 1] - y0) * k / 4);
		}
		touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/** Writes what the view shows to a PNG under target/. */
	static File png(View view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
