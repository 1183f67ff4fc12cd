/*
 * Drives the drum screen through Robolectric and checks it the way a user would meet it. An intro
 * of chosen length is played behind the splash, the GL surface is attached, the settings bar is
 * opened, a drum set is chosen and edit mode may be entered. The screen is then operated with
 * taps, list picks and seek-bar moves. Time only passes when the main looper is idled, and frames
 * are only drawn when `frame` is called, so each action is followed by `tick` before its effects
 * are asserted. Results are read from the surface's slots, the sound pool's playbacks and the
 * saved layout files.
 */
package com.evlalio.app.mydrums;

import static com.evlalio.app.mydrums.Drums.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OpenglActivityTest {
	OpenglActivity activity;
	Surface applicazione;
	ShadowSoundPool pool;

	/** The screen with an intro of that length, before its GL surface is created. */
	ActivityController<OpenglActivity> open(int intro) {
		ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(intro, 0));
		ActivityController<OpenglActivity> c = Robolectric.buildActivity(OpenglActivity.class).setup();
		activity = c.get();
		applicazione = surface(activity);
		return c;
	}

	void idle(int ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/**
	 * Each step idles the main looper 60 ms and then draws one frame, so `tick(20)` covers 1200
	 * ms.
	 */
	void tick(int n) {
		for (int i = 0; i < n; i++) {
			idle(60);
			frame(activity);
		}
	}

	/** Opens or closes the settings bar at its right end. */
	void toggleBar() {
		// The touch lands 14 below the bar's top, on its right end, and the frame that follows
		// applies the open or close.
		touch(activity, MotionEvent.ACTION_DOWN, 780, applicazione.SettingsTop + 14);
		frame(activity);
	}

	/** The edit button on the open bar. */
	void editOn() {
		tap(activity, 675, 456);
		tick(1);
	}

	/** Past the splash: opens the settings bar, picks a drum set, may enter edit mode. */
	ActivityController<OpenglActivity> ready(int set, boolean edit) {
		// The 1000 ms intro has ended after the 1200 ms of `tick(20)`, and the surface is already
		// attached, so the splash is gone before the bar is opened.
		ActivityController<OpenglActivity> c = open(1000);
		StandInGL.attach(applicazione);
		// The pool is read after `attach`, from the surface's own sound factory.
		pool = pool(applicazione.suoni);
		tick(20);
		toggleBar();
		// Set buttons are 50 apart from x 35, so set 1 is at 35 and set 4 is at 185.
		tap(activity, 35 + 50 * (set - 1), 456);
		tick(1);
		if (edit) editOn();
		return c;
	}

	int shown(int id) {
		return activity.findViewById(id).getVisibility();
	}

	Strumento slot(int i) {
		return applicazione.StrumentiMan.get(i);
	}

	View row(int list, int pos) {
		// Builds a fresh row view from the list's adapter rather than reading one already on
		// screen.
		ListView l = activity.findViewById(list);
		return l.getAdapter().getView(pos, null, l);
	}

	String text(int list, int pos, int text) {
		return ((TextView) row(list, pos).findViewById(text)).getText().toString();
	}

	/**
	 * Clicks the item with a newly built row, using the position both as the position and as the
	 * id.
	 */
	void pick(int list, int pos) {
		((ListView) activity.findViewById(list)).performItemClick(row(list, pos), pos, pos);
	}

	int count(int list) {
		return ((ListView) activity.findViewById(list)).getAdapter().getCount();
	}

	/**
	 * Reads the layout file of that set from the app's files directory, as written by the screen.
	 */
	String saved(int set) throws Exception {
		return new String(Files.readAllBytes(new File(activity.getFilesDir(), "UserLayout" + set + ".txt").toPath()));
	}

	@Test
	public void splashStaysUntilTheIntroEndsThenTheKitShows() {
		open(3000);
		StandInGL.attach(applicazione);
		// At 2900 ms the 3000 ms intro is still playing, so the splash stays; 200 ms later it has
		// ended.
		idle(2900);
		assertTrue(activity.suonimain.IsPlaying2());
		assertEquals(View.VISIBLE, shown(R.id.imgsplash));
		idle(200);
		assertEquals(View.INVISIBLE, shown(R.id.imgsplash));
		assertTrue(applicazione.Drawing);
		frame(activity);
		assertTrue(applicazione.glengine.GetVisibility("3"));
		applicazione.Loop = true;
		applicazione.SeqIndex = 0;
		// One sequencer step takes 4800 / Metronomo ms, so ten steps take ten times that; at tempo
		// 60 that is 80 ms a step and 800 ms in all.
		idle(10 * 4800 / applicazione.Metronomo);
		assertEquals(10, (int) applicazione.SeqIndex); // one sequencer loop
	}

	@Test
	public void splashWaitsForTheSurface() {
		open(1000);
		// The intro ended at 1000 ms, yet the splash stays because no surface is attached; once
		// one is, 60 ms is enough to hide it.
		idle(1500);
		assertEquals(View.VISIBLE, shown(R.id.imgsplash));
		StandInGL.attach(applicazione);
		idle(60);
		assertEquals(View.INVISIBLE, shown(R.id.imgsplash));
	}

	@Test
	public void soundPanelListsTheTypesSoundsAndSetsOne() {
		ready(1, true);
		// The hi-hat's sound button, on its menu 40 above it
		tap(activity, 40, 100);
		tick(1);
		assertEquals(View.VISIBLE, shown(R.id.LayoutSound));
		// The hi-hat type offers ten sounds, and row 2 holds the third.
		assertEquals(10, count(R.id.listSound));
		assertEquals("Hit-Hat 3", text(R.id.listSound, 2, R.id.descSound));
		pick(R.id.listSound, 2);
		assertEquals("hihat3", slot(0).Suono);
		// Picking a sound also plays it once, as well as storing it in the slot.
		assertTrue(pool.wasResourcePlayed(raw("hihat3")));
		activity.findViewById(R.id.BtnOkChooseSound).performClick();
		tick(1);
		assertEquals(View.INVISIBLE, shown(R.id.LayoutSound));
	}

	@Test
	public void soundListFollowsTheEditedInstrument() {
		ready(1, true);
		tap(activity, 40, 100);
		tick(1);
		// The snare, left of the panel
		tap(activity, 130, 340);
		tick(1);
		assertEquals("Snare Drum 1", text(R.id.listSound, 0, R.id.descSound));
	}

	@Test
	public void instrumentPanelAddsOneAndChangesItsType() throws Exception {
		ready(1, true);
		// The add button on the bar
		tap(activity, 275, 456);
		tick(3);
		assertEquals(View.VISIBLE, shown(R.id.LayoutInstrument));
		// Slot 7 is the one the new instrument takes, while slot 8 stays disabled; the engine
		// names that slot's image "8".
		assertTrue(slot(7).Enabled);
		assertFalse(slot(8).Enabled);
		assertTrue(applicazione.glengine.GetVisibility("8"));
		assertEquals(17, count(R.id.ListInstrument));
		assertEquals("Kick Drum", text(R.id.ListInstrument, 10, R.id.descInstrument));
		pick(R.id.ListInstrument, 10);
		assertEquals("bassdrum", slot(7).TipoStrumento);
		assertEquals("kickdrum1", slot(7).Suono);
		assertTrue(pool.wasResourcePlayed(raw("kickdrum1")));
		// A type change is written to set 1's file at once, under the section and name "8".
		assertTrue(saved(1).contains("[8]\nNome=8\nTipoStrumento=bassdrum"));
		// It stays the edited one
		((SeekBar) activity.findViewById(R.id.seekBar1)).setProgress(70);
		tick(1);
		assertEquals(70, slot(7).Volume, 0);
		activity.findViewById(R.id.BtnOKChooseInstrument).performClick();
		tick(1);
		assertEquals(View.INVISIBLE, shown(R.id.LayoutInstrument));
	}

	@Test
	public void layoutPanelLoadsABundledLayoutIntoTheCurrentSet() throws Exception {
		ready(4, true);
		SeekBar bar = activity.findViewById(R.id.seekBar1);
		// The cymbal at 190,270, set to 45
		tap(activity, 255, 335);
		tick(2);
		bar.setProgress(45);
		tick(1);
		assertEquals(45, slot(7).Volume, 0);
		// The layout button on the bar
		tap(activity, 375, 456);
		tick(1);
		assertEquals(View.VISIBLE, shown(R.id.LayoutLayout));
		// Four bundled layouts are listed. Loading one changes only the current set's file, here
		// set 4, and leaves set 1's file untouched.
		assertEquals(4, count(R.id.ListLayout));
		assertEquals("Congas Drums", text(R.id.ListLayout, 1, R.id.descLayout));
		pick(R.id.ListLayout, 1);
		assertEquals("conga", slot(0).TipoStrumento);
		assertTrue(saved(4).contains("Suono=conga1"));
		assertFalse(saved(1).contains("Suono=conga1"));
		activity.findViewById(R.id.BtnOKLayout).performClick();
		tick(1);
		assertEquals(View.INVISIBLE, shown(R.id.LayoutLayout));
		// The first conga, at 60,120 150x250, is the one edited: its volume, sounds and size
		assertEquals(100, bar.getProgress());
		bar.setProgress(60);
		tick(1);
		assertEquals(60, slot(0).Volume, 0);
		tap(activity, 80, 100);
		tick(1);
		assertEquals(10, count(R.id.listSound));
		assertEquals("Conga 10", text(R.id.listSound, 9, R.id.descSound));
		pick(R.id.listSound, 4);
		assertEquals("conga5", slot(0).Suono);
		touch(activity, MotionEvent.ACTION_DOWN, 100, 200);
		// The second finger goes down 100 to the right of the first and then moves 50 further, so
		// the gap grows from 100 to 150. The width assert expects 150 × 1.5 = 225.
		activity.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 200, 200, 200));
		activity.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 200, 250, 200));
		assertEquals(225, slot(0).Width, 0.01);
	}

	@Test
	public void leavingEditModeClosesThePanels() {
		ready(1, true);
		tap(activity, 40, 100);
		tick(1);
		// Closing the bar leaves edit mode, which hides both the sound panel and the volume bar.
		toggleBar();
		tick(1);
		assertEquals(View.INVISIBLE, shown(R.id.LayoutSound));
		assertEquals(View.INVISIBLE, shown(R.id.seekBar1));
		toggleBar();
		editOn();
		assertEquals(View.INVISIBLE, shown(R.id.LayoutSound));
		// The instrument panel opened here must also close when the bar is closed, so its OK
		// button leaves it invisible.
		tap(activity, 275, 456);
		tick(1);
		toggleBar();
		tick(1);
		activity.findViewById(R.id.BtnOKChooseInstrument).performClick();
		tick(1);
		assertEquals(View.INVISIBLE, shown(R.id.LayoutInstrument));
	}

	@Test
	public void volumeBarSitsByTheInstrumentAndSetsItsVolume() {
		ready(1, true);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) activity.findViewById(R.id.LinearLayout3).getLayoutParams();
		// 45 right of and 37 above the hi-hat at 20,120
		assertEquals(65, p.leftMargin);
		assertEquals(83, p.topMargin);
		assertEquals(130, p.width);
		assertEquals(View.VISIBLE, shown(R.id.seekBar1));
		((SeekBar) activity.findViewById(R.id.seekBar1)).setProgress(40);
		tick(1);
		tap(activity, 95, 195);
		// With the bar at 40, the hi-hat plays at a left volume of 0.4, which is the volume
		// divided by 100.
		assertEquals(0.4f, pool.getResourcePlaybacks(raw("hihat1")).get(0).leftVolume, 0.001f);
	}

	@Test
	public void volumeBarLoadsTheNewlyEditedInstrument() {
		ready(1, true);
		SeekBar bar = activity.findViewById(R.id.seekBar1);
		bar.setProgress(40);
		// The bass drum (volume 80), selected before the bar is read
		tap(activity, 400, 310);
		tick(2);
		assertEquals(80, bar.getProgress());
		assertEquals(100, slot(0).Volume, 0);
		assertEquals(80, slot(2).Volume, 0);
		// The bar moves beside the bass drum at x 300, giving 300 + 45 = 345.
		assertEquals(345, ((RelativeLayout.LayoutParams) activity.findViewById(R.id.LinearLayout3).getLayoutParams()).leftMargin);
		// Its delete button, 180 right of its menu, selects the hi-hat with its volume and sounds
		tap(activity, 500, 190);
		tick(2);
		assertEquals(100, bar.getProgress());
		assertEquals(100, slot(0).Volume, 0);
		tap(activity, 40, 100);
		tick(1);
		assertEquals("Hit-Hat 1", text(R.id.listSound, 0, R.id.descSound));
		activity.findViewById(R.id.BtnOkChooseSound).performClick();
		// Edit mode again selects the hi-hat
		toggleBar();
		toggleBar();
		editOn();
		tick(1);
		assertEquals(100, bar.getProgress());
		bar.setProgress(50);
		tick(1);
		assertEquals(50, slot(0).Volume, 0);
		assertEquals(80, slot(2).Volume, 0);
		// A new instrument, in the deleted slot, at volume 100
		tap(activity, 275, 456);
		tick(2);
		// The new instrument reuses slot 2, freed by the deletion, and both the slot and the bar
		// start at 100.
		assertEquals(100, bar.getProgress());
		assertEquals(100, slot(2).Volume, 0);
	}

	@Test
	public void pauseFinishesTheScreen() {
		ActivityController<OpenglActivity> c = ready(1, false);
		// Pausing finishes the activity. After 3000 ms of idling no task is left on the main
		// looper, so nothing such as the splash or the sequencer is still scheduled.
		c.pause();
		assertTrue(activity.isFinishing());
		idle(3000);
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
