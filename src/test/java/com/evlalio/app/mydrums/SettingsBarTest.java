/*
 * Exercises the settings bar of the main screen, which slides open from a closed top of 457 to
 * 416. Its buttons select drum sets, change tempo, play, record, loop, toggle edit mode and open a
 * store page. The tests tap x positions along y 456 and read the surface's state, the visible
 * engine images, the pool's playbacks and the saved layout files. Edit mode is tested through
 * select, move, two-finger resize and rotate, and delete, followed by a save when edit mode is
 * left.
 */
package com.evlalio.app.mydrums;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SettingsBarTest {
	MainActivity a;
	Surface s;
	ShadowSoundPool pool;

	@Before
	public void setUp() {
		a = Drums.start(MainActivity.class);
		s = Drums.surface(a);
		pool = Drums.pool(s.suoni);
	}

	// x of the middles of the open bar's buttons, at y 456
	static final int SET1 = 35, SET2 = 85, MINUS = 275, PLUS = 325, XLWP = 385, PLAY = 425, REC = 475, EDIT = 675, LOOP = 725;

	void press(int x) {
		Drums.tap(a, x, 456);
	}

	/**
	 * The bar opens only from a tap near its right end; a tap at 700 leaves it closed.
	 */
	void open() {
		Drums.tap(a, 780, 470);
		Drums.frame(a);
	}

	/**
	 * Returns the first visible image with that name, or null, so hidden buttons count as absent.
	 */
	Image2D image(String name) {
		for (Image2D i : s.glengine.Images)
			if (i.Nome.equals(name) && i.Visible) return i;
		return null;
	}

	void fingers(int action, float... xy) {
		MotionEvent e = Drums.fingers(action, xy);
		a.dispatchTouchEvent(e);
		// The event is recycled once it has been dispatched.
		e.recycle();
	}

	@Test
	public void barOpensAndClosesAtItsRightEnd() {
		Drums.tap(a, 700, 470);
		Drums.frame(a);
		assertEquals(457, s.SettingsTop);
		assertNull(image("BtnLoopOff"));
		open();
		assertEquals(416, image("SettingsBar").ypos, 0);
		assertNotNull(image("BtnLoopOff"));
		press(EDIT);
		assertTrue(s.EditMode);
		// The open bar's right end is now near y 440, and closing the bar also leaves edit mode.
		Drums.tap(a, 780, 440);
		Drums.frame(a);
		assertEquals(457, image("SettingsBar").ypos, 0);
		assertFalse(s.EditMode);
		assertNull(image("BtnLoopOff"));
	}

	@Test
	public void drumSetButtonsLoadTheirLayouts() throws Exception {
		open();
		press(SET2);
		Drums.frame(a);
		Drums.tap(a, 135, 245); // conga of Default2 at 60,120 150x250
		assertTrue(pool.wasResourcePlayed(Drums.raw("conga1")));
		File f = new File(a.getFilesDir(), "UserLayout2.txt");
		// The file is edited behind the screen's back, so the later `SET2` press shows that sets
		// are reloaded from their file.
		Files.writeString(f.toPath(), Files.readString(f.toPath()).replace("Suono=conga1", "Suono=conga2"));
		press(SET1);
		assertEquals("hihat", s.StrumentiMan.get(0).TipoStrumento);
		press(SET2);
		assertEquals("conga2", s.StrumentiMan.get(0).Suono);
		// `SET1` is pressed both while the loop is on and in edit mode, and the set stays 2. Since
		// `SET1` could not switch the set back, both presses must have been ignored.
		press(LOOP);
		press(SET1);
		press(LOOP);
		press(EDIT);
		press(SET1);
		assertEquals(2, s.CurrentDrumSet);
		assertEquals("conga", s.StrumentiMan.get(0).TipoStrumento);
		StandInGL.attach(s); // a new GL context reloads the current set
		assertEquals("conga2", s.StrumentiMan.get(0).Suono);
	}

	@Test
	public void editModeSelectsMovesResizesDeletesAndSaves() throws Exception {
		open();
		press(EDIT);
		Drums.touch(a, ACTION_DOWN, 400, 310); // bass drum at 300,210 200x200
		Drums.frame(a);
		// The selection box takes the drum's x, and the instrument menu sits 40 above its y of
		// 210.
		assertEquals(300, image("Box").xpos, 0);
		assertEquals(170, image("MenuStrumento").ypos, 0);
		Drums.touch(a, ACTION_MOVE, 450, 330);
		// The fingers start 100 apart horizontally, and the second swings to 150 below the first.
		// That gives 200 × 150 / 100 = 300 wide and a vertical angle.
		fingers(ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 450, 330, 550, 330);
		fingers(ACTION_MOVE, 450, 330, 450, 480);
		Strumento bass = s.StrumentiMan.get(2);
		assertEquals(300, bass.Width, 0.01);
		assertEquals(94.25, bass.RotazioneStrumento, 0.01); // a quarter turn is 60 * pi / 2
		Drums.frame(a);
		Drums.tap(a, 550, 210); // delete, 180 right of the menu at 350,190
		assertFalse(bass.Enabled);
		assertEquals(1, s.StrumentoInEditing);
		press(EDIT);
		assertFalse(s.EditMode);
		String saved = Files.readString(new File(a.getFilesDir(), "UserLayout1.txt").toPath());
		// The first finger dragged the drum from 400,310 to 450,330, moving it by 50,20 to
		// 350,230. The resize kept that corner, and the deleted drum is still saved, only
		// disabled.
		assertTrue(saved.contains("Suono=kickdrum1\nXpos=350\nYpos=230\nWidth=300\nHeight=300\nVolume=80\nEnabled=false"));
	}

	@Test
	public void loopRecordsReplaysAndClicks() {
		open();
		press(LOOP);
		Drums.tap(a, 400, 310); // bass drum
		press(LOOP);
		// Turning the loop off and on again clears every step recorded so far.
		press(LOOP);
		for (String[] step : s.sequencer) assertEquals("", step[0]);
		Drums.frame(a);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		Drums.tap(a, 400, 310);
		int step = s.SeqIndex;
		// A hit while looping is stored at the step that is current when it lands.
		assertEquals("kickdrum1", s.sequencer[step][0]);
		press(PLAY);
		assertFalse(s.Recording);
		pool.clearPlayed();
		// At tempo 60 a step lasts 4800 / 60 = 80 ms. After 99 steps the index is back at the
		// recorded step, and the kick has played once.
		ShadowLooper.idleMainLooper(99 * 80, TimeUnit.MILLISECONDS); // 99 steps at tempo 60
		assertEquals(4, pool.getResourcePlaybacks(Drums.raw("hihat7")).size());
		assertEquals(1, pool.getResourcePlaybacks(Drums.raw("kickdrum1")).size());
		assertEquals(step, (int) s.SeqIndex);
		Drums.frame(a);
		// Record turns recording on and stops playback.
		press(REC);
		assertTrue(s.Recording);
		assertFalse(s.Playing);
		for (int i = 0; i < 13; i++) press(PLUS);
		assertEquals(120, s.Metronomo);
		for (int i = 0; i < 19; i++) press(MINUS);
		assertEquals(30, s.Metronomo);
	}

	@Test
	public void xlwpButtonOpensItsStorePage() {
		open();
		press(XLWP);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://market.android.com/details?id=com.idteam.xlwp", i.getDataString());
	}
}
