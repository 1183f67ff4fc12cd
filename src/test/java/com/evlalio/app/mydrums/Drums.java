package com.evlalio.app.mydrums;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Starts the screens as the starts do, and sends them touches.
 */
class Drums {
	static <T extends Activity> T start(Class<T> screen) {
		Start.mediaInfo();
		T activity = Robolectric.buildActivity(screen).setup().get();
		StandInGL.attach(surface(activity));
		return activity;
	}

	static Surface surface(Activity activity) {
		return ReflectionHelpers.getField(activity, "Applicazione");
	}

	static ShadowSoundPool pool(audiofactory suoni) {
		return shadowOf((android.media.SoundPool) ReflectionHelpers.getField(suoni, "soundPool"));
	}

	/**
	 * The plays of a sound, once it has played that often or three seconds have passed: sounds
	 * played from the app's threads arrive late.
	 */
	static List<ShadowSoundPool.Playback> played(audiofactory suoni, String name, int times) throws InterruptedException {
		for (int i = 0; i < 300 && pool(suoni).getResourcePlaybacks(raw(name)).size() < times; i++) {
			Thread.sleep(10);
		}
		return pool(suoni).getResourcePlaybacks(raw(name));
	}

	static int raw(String name) {
		return ReflectionHelpers.getStaticField(R.raw.class, name);
	}

	/**
	 * A touch of one finger in screen pixels, sent to the activity as the window would.
	 */
	static void touch(Activity activity, int action, float x, float y) {
		// A touch waits for the frame that the screen asked for, which the GL thread draws.
		if (surface(activity).Drawing) frame(activity);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * A touch of several fingers, at x, y pairs.
	 */
	static MotionEvent fingers(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * One frame of the GL thread, which also marks what is drawn as touchable.
	 */
	static void frame(Activity activity) {
		surface(activity).onDrawFrame(StandInGL.create());
	}

	static void tap(Activity activity, float x, float y) {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
	}
}
