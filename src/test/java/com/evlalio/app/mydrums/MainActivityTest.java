/*
 * Runs MainActivity under Robolectric with its Surface created, sized and drawn once, then uses it
 * as a user would. It sends touches through dispatchTouchEvent, clicks the record, play, pause,
 * stop and loop buttons, and drives seek bar changes, back presses and activity results. Sounds
 * are read from the SoundPool shadow of surface.suoni, tracks from MediaPlayer shadows, and state
 * from the Surface and its sequencer. Playback runs on the app's own threads, so those tests wait
 * with played and sleeps. Timed button changes and dialogs are driven by idling the main looper.
 */
package com.evlalio.app.mydrums;

import static com.evlalio.app.mydrums.Drums.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	MainActivity activity;
	Surface surface;
	ShadowSoundPool pool;

	@Before
	public void setUp() {
		activity = start(MainActivity.class);
		surface = surface(activity);
		pool = pool(surface.suoni);
	}

	// Image "3" is slot 2 of Default1, the bass drum at 300,210, 200x200, volume 80.
	@Test
	public void startShowsTheSavedKitAndTheFreeBanner() throws Exception {
		assertNotNull(activity.findViewById(R.id.glSurface));
		// At rest the touch values of image 3 are 0, 0, 200 and 200.
		assertArrayEquals(new float[] {0, 0, 200, 200}, surface.glengine.GetTouchXY("3"), 0);
		assertTrue(surface.glengine.GetVisibility("3"));
		// The banner shows two children, and the first is the ad view.
		ViewGroup banner = activity.findViewById(R.id.LayoutBanner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(2, banner.getChildCount());
		assertSame(activity.mAdView, banner.getChildAt(0));
		// Starting saves the current set to UserLayout1.txt in the app's files.
		File saved = new File(activity.getFilesDir(), "UserLayout1.txt");
		assertTrue(saved.exists());

		try (FileOutputStream out = new FileOutputStream(saved)) {
			// One section with only a conga. A new activity built afterwards loads it: slot 0 is
			// the conga, and slot 2, which the file leaves out, is expected to be disabled.
			out.write("[1]\nTipoStrumento=conga\nSuono=conga2\nEnabled=true\n".getBytes());
		}
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Surface again = surface(c.get());
		StandInGL.attach(again);
		assertEquals("conga", again.StrumentiMan.get(0).TipoStrumento);
		assertFalse(again.StrumentiMan.get(2).Enabled);
		c.pause().stop().destroy(); // its draw and loop ticks stop
		// After destroy, neither Runnable, Disegna nor mSequencer, is still queued on mHandler.
		assertFalse(c.get().mHandler.hasCallbacks(ReflectionHelpers.getField(c.get(), "Disegna")));
		assertFalse(c.get().mHandler.hasCallbacks(ReflectionHelpers.getField(c.get(), "mSequencer")));
	}

	@Test
	public void touchPlaysTheDrumWhereItsShapeIs() {
		// The corner of the bass drum is clear in bassdrummini.
		touch(activity, MotionEvent.ACTION_DOWN, 497, 407);
		assertFalse(pool.wasResourcePlayed(raw("kickdrum1")));
		touch(activity, MotionEvent.ACTION_DOWN, 400, 310);
		// Volume 80 reaches the pool as 0.8.
		assertEquals(0.8f, pool.getResourcePlaybacks(raw("kickdrum1")).get(0).leftVolume, 0.001f);
		frame(activity);
		assertTrue(surface.glengine.GetTouchXY("3")[2] < 200);
	}

	@Test
	public void slidingPlaysAgainPastThirtyUnitsAndOnTheNextDrum() {
		touch(activity, MotionEvent.ACTION_DOWN, 400, 310);
		touch(activity, MotionEvent.ACTION_MOVE, 420, 310);
		// 420 is 20 units from 400, so the kick does not play again.
		assertEquals(1, pool.getResourcePlaybacks(raw("kickdrum1")).size());
		touch(activity, MotionEvent.ACTION_MOVE, 435, 310);
		// 435 is 35 units away, past 30, so the kick plays a second time.
		assertEquals(2, pool.getResourcePlaybacks(raw("kickdrum1")).size());
		touch(activity, MotionEvent.ACTION_MOVE, 270, 160);
		// Moving onto the tom plays it without a new touch down.
		assertTrue(pool.wasResourcePlayed(raw("tomtomdrum1")));
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private String status() {
		// In these tests GetStatus reads "Recording", "Stop", "Pause" or "Playing".
		return surface.sequencerEventi.GetStatus();
	}

	private void waitFor(String sound, int times) throws InterruptedException {
		// played polls for up to three seconds, because sounds from the sequencer arrive late.
		assertTrue(played(surface.suoni, sound, times).size() >= times);
	}

	/**
	 * Records a kick, a gap of pause milliseconds and a tom, then stops. It clears the pool so
	 * that only playback counts afterwards.
	 */
	private void recordKickThenTom(long pause) throws InterruptedException {
		click(R.id.btnRecDown);
		touch(activity, MotionEvent.ACTION_DOWN, 400, 310);
		Thread.sleep(pause);
		touch(activity, MotionEvent.ACTION_DOWN, 270, 160);
		click(R.id.btnStop);
		pool.clearPlayed();
	}

	@Test
	public void recordingReplaysTheTouchesInTimeWithTheStick() throws Exception {
		click(R.id.btnRecDown);
		assertEquals("Recording", status());
		// btnRecUp shows within 750 ms of recording and is gone again by 1350 ms.
		ShadowLooper.idleMainLooper(750, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRecUp).getVisibility());
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, activity.findViewById(R.id.btnRecUp).getVisibility());
		// A second press of btnRecDown stops recording and hides btnRecUp.
		click(R.id.btnRecDown);
		assertEquals("Stop", status());
		assertEquals(View.GONE, activity.findViewById(R.id.btnRecUp).getVisibility());
		click(R.id.btnRecDown);
		// Pressing btnRecUp while recording also stops it.
		click(R.id.btnRecUp);
		assertEquals("Stop", status());
		assertEquals(View.GONE, activity.findViewById(R.id.btnRecUp).getVisibility());

		recordKickThenTom(300);
		// Two taps are expected to leave four events in the sequencer.
		assertEquals(4, surface.sequencerEventi.Eventi.size());
		assertEquals(View.GONE, activity.findViewById(R.id.btnRecUp).getVisibility());
		// Playback is expected to keep the recorded gap: the tom comes at least 300 ms after play,
		// and the stick moves in between.
		long play = System.currentTimeMillis();
		click(R.id.btpPlay);
		waitFor("kickdrum1", 1);
		assertFalse(pool.wasResourcePlayed(raw("tomtomdrum1")));
		assertTrue(surface.Bacchetta.InMovimento);
		waitFor("tomtomdrum1", 1);
		assertTrue(System.currentTimeMillis() - play >= 300);
		assertEquals(0.8f, pool.getResourcePlaybacks(raw("kickdrum1")).get(0).leftVolume, 0.001f);
	}

	@Test
	public void pauseResumesAndStopEnds() throws Exception {
		// The 800 ms gap leaves time to pause between the kick and the tom.
		recordKickThenTom(800);
		click(R.id.btpPlay);
		waitFor("kickdrum1", 1);
		click(R.id.btnPause);
		assertEquals("Pause", status());
		// Paused for longer than the gap, the tom stays silent.
		Thread.sleep(1000);
		assertFalse(pool.wasResourcePlayed(raw("tomtomdrum1")));
		// Play resumes from the pause: the tom plays and the kick does not play again.
		click(R.id.btpPlay);
		waitFor("tomtomdrum1", 1);
		assertEquals(1, pool.getResourcePlaybacks(raw("kickdrum1")).size());

		// A new play stopped at once ends with status Stop and no second tom.
		click(R.id.btpPlay);
		click(R.id.btnStop);
		assertEquals("Stop", status());
		Thread.sleep(700);
		assertEquals(1, pool.getResourcePlaybacks(raw("tomtomdrum1")).size());
	}

	@Test
	public void loopRepeatsTheTakeUntilLoopOff() throws Exception {
		recordKickThenTom(100);
		// btnLoopOff is hidden once pressed, and two toms show that the take repeats.
		click(R.id.btnLoopOff);
		assertEquals(View.GONE, activity.findViewById(R.id.btnLoopOff).getVisibility());
		click(R.id.btpPlay);
		waitFor("tomtomdrum1", 2);
		// btnLoopOn shows btnLoopOff again. The take then runs out, and the loop polls for up to
		// three seconds for Stop.
		click(R.id.btnLoopOn);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnLoopOff).getVisibility());
		for (int i = 0; i < 300 && status().equals("Playing"); i++) {
			Thread.sleep(10);
		}
		assertEquals("Stop", status());
	}

	@Test
	public void volumeBarSetsTheEditedInstrumentsVolume() {
		SeekBar bar = activity.findViewById(R.id.VolumeBar);
		bar.setProgress(50);
		// The bar's value is applied through onStopTrackingTouch, which the test calls as a lifted
		// finger would.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// The touch at 95,195 hits the hihat, which then plays at the new 0.5.
		touch(activity, MotionEvent.ACTION_DOWN, 95, 195);
		assertEquals(0.5f, pool.getResourcePlaybacks(raw("hihat1")).get(0).leftVolume, 0.001f);
	}

	@Test
	public void backClosesTheSettingsBarThenAsksToExit() {
		// A touch at 780,470 opens the settings bar, and SettingsTop goes to 416.
		touch(activity, MotionEvent.ACTION_DOWN, 780, 470);
		assertEquals(416, surface.SettingsTop);
		// The first back closes the bar, back to 457, and shows no dialog.
		activity.onBackPressed();
		assertEquals(457, surface.SettingsTop);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The second back asks to exit. Its negative button dismisses the dialog, and the activity
		// keeps running.
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void upgradeButtonOffersTheStorePage() {
		ViewGroup banner = activity.findViewById(R.id.LayoutBanner);
		// The banner's second child opens a dialog: button2 starts a VIEW intent for this
		// package's store page, and button1 closes the dialog.
		banner.getChildAt(1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.button2).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.evlalio.app.mydrums", store.getDataString());
		dialog.findViewById(R.id.button1).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aBundledTrackChosenInTheListPlays() {
		activity.ShowListaMusiche();
		// ShowListaMusiche starts ChooseAppTracks for a result, and the test builds that activity
		// from the same intent.
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		ChooseAppTracks tracks = Robolectric.buildActivity(ChooseAppTracks.class, asked.intent).setup().get();
		ListView list = tracks.findViewById(R.id.ListaMusiche);
		assertEquals(6, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("Alan Walker - Faded", ((TextView) row.findViewById(R.id.TitoloBrano)).getText());
		// Clicking a title finishes the list, and passing its result back plays raw faded at
		// volume 0.8.
		row.findViewById(R.id.TitoloBrano).performClick();
		assertTrue(tracks.isFinishing());
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(tracks).getResultIntent());
		ShadowMediaPlayer player = shadowOf(surface.suoni.mp);
		assertEquals(raw("faded"), player.getSourceResId());
		assertTrue(player.isReallyPlaying());
		assertEquals(0.8f, player.getLeftVolume(), 0);

		// With mp cleared, returning through btnBack is expected to create no player.
		surface.suoni.mp = null;
		ChooseAppTracks back = Robolectric.buildActivity(ChooseAppTracks.class).setup().get();
		back.findViewById(R.id.btnBack).performClick();
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(back).getResultIntent());
		assertNull(surface.suoni.mp);
	}

	/**
	 * Answers every query with one row holding a path built from the URI's last segment. The row
	 * has one value, so MatrixCursor would reject a projection of more columns.
	 */
	public static class AudioFiles extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] {"/sdcard/Music/song" + uri.getLastPathSegment() + ".mp3"});
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void anAudioFileChosenFromTheMediaStorePlays() {
		// Registered under the media store authority, so the activity's lookup of the picked URI
		// reaches AudioFiles.
		Robolectric.setupContentProvider(AudioFiles.class, MediaStore.AUTHORITY);
		// ASSERT makes any call in the wrong MediaPlayer state throw, so playing the file must go
		// through the states in order.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		activity.selectAudioTrack();
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
		assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, asked.intent.getData());
		Intent chosen = new Intent().setData(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "7"));
		// Picking item 7 plays the file that its path names.
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, chosen);
		ShadowMediaPlayer player = shadowOf(surface.suoni.mp);
		assertEquals(DataSource.toDataSource("/sdcard/Music/song7.mp3"), player.getDataSource());
		assertTrue(player.isReallyPlaying());
		activity.selectAudioTrack();
		asked = shadowOf(activity).getNextStartedActivityForResult();
		chosen.setData(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "8"));
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, chosen);
		assertEquals(ShadowMediaPlayer.State.END, player.getState()); // the next file takes its place
	}

	@Test
	public void callsFromTheRestOfTheApp() {
		// The added instrument is read at StrumentoInEditing - 1. Here it is a woodblock, and
		// ChangeSound then sets its sound.
		activity.AddNewInstrument(16);
		Strumento added = surface.StrumentiMan.get(surface.StrumentoInEditing - 1);
		assertTrue(added.Enabled);
		assertEquals("woodblock", added.TipoStrumento);
		activity.ChangeSound("blockwood3");
		assertEquals("blockwood3", added.Suono);
		activity.PlayPreview("blockwood3");
		assertTrue(pool.wasResourcePlayed(raw("blockwood3")));

		// Loading Default2 from the bundled sets puts a conga first, and the volume bar then sets
		// slot 0's volume.
		activity.CaricaStrumenti("Default2.txt", "Default");
		assertEquals("conga", surface.StrumentiMan.get(0).TipoStrumento);
		SeekBar bar = activity.findViewById(R.id.VolumeBar);
		bar.setProgress(30);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(30, surface.StrumentiMan.get(0).Volume, 0);
		// The saved set, over a sound not saved yet
		activity.AddNewInstrument(16);
		activity.ChangeSound("blockwood3");
		// Reloading the saved set drops the unsaved sound, so slot 6 is blockwood1 again.
		activity.CaricaStrumenti("UserLayout1.txt", "Sd");
		assertEquals("blockwood1", surface.StrumentiMan.get(6).Suono);
		bar.setProgress(20);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(20, surface.StrumentiMan.get(0).Volume, 0);

		// OpenMusic loads a raw track into mp, and PlayBacchetta starts the stick moving.
		activity.OpenMusic("intro");
		assertEquals(raw("intro"), shadowOf(surface.suoni.mp).getSourceResId());
		activity.PlayBacchetta(100, 100);
		assertTrue(surface.Bacchetta.InMovimento);

		activity.SetChooseTitle("Snare");
		activity.SetTextMusicPosition("00:01:02");
		assertEquals("Snare", ((TextView) activity.findViewById(R.id.lbChooseTitle)).getText());
		assertEquals("00:01:02", ((TextView) activity.findViewById(R.id.lbMusicPosition)).getText());
		// HideBanner leaves LayoutBanner shown, while HideBanner2 and ShowBanner2 hide and show
		// only the ad view.
		activity.HideBanner();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.LayoutBanner).getVisibility());
		activity.HideBanner2();
		assertEquals(View.GONE, activity.mAdView.getVisibility());
		activity.ShowBanner2();
		assertEquals(View.VISIBLE, activity.mAdView.getVisibility());
	}
}
