package com.evlalio.app.mydrums;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * Starts MainActivity or OpenglActivity under Robolectric, which stands in for the device, and
 * prints what the screen holds. Robolectric plays no media and has no GL thread, so this gives
 * MediaPlayer's data sources their media info and feeds the Surface a stand-in GL10.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	public static void main(String[] args) {
		System.setProperty("mydrums.start", args.length > 0 ? args[0] : "MainActivity");
		Result result = new JUnitCore().run(Request.method(Start.class, "start"));
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Every data source plays for a second.
	 */
	public static void mediaInfo() {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@Test
	public void start() throws Exception {
		mediaInfo();
		String name = System.getProperty("mydrums.start");
		boolean main = name.equals("MainActivity");
		Class<? extends Activity> screen = main ? MainActivity.class : OpenglActivity.class;
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		Surface surface = ReflectionHelpers.getField(activity, "Applicazione");
		StandInGL.attach(surface);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		surface.onDrawFrame(StandInGL.create());

		System.out.println(name + " started, drum set " + surface.CurrentDrumSet + ":");
		for (Strumento s : surface.StrumentiMan) {
			if (s.Enabled) {
				System.out.println("  " + s.TipoStrumento + " (" + s.Suono + ") at " + (int) s.Xpos + "," + (int) s.Ypos
						+ " size " + (int) s.Width + "x" + (int) s.Height + " volume " + (int) s.Volume);
			}
		}
		System.out.println("Views shown:");
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		// The app's own ids start with 0x7f; the views of the window frame have none.
		boolean own = view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f;
		if (own || !(view instanceof ViewGroup)) {
			System.out.println(indent + view.getClass().getSimpleName()
					+ (own ? " " + view.getResources().getResourceEntryName(view.getId()) : "")
					+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
			indent += "  ";
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
