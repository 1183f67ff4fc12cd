/*
 * Exercises the event sequencer, which records timed note and rhythm events, turns them into
 * "tick,Name,key" strings, loads such strings back and plays them through a sound factory. A
 * second sequencer is built on the surface's own sound factory. It either loads the surface's
 * recorded take or is fed its own events, then plays against a copy of the surface's instruments,
 * and the pool's playbacks are checked.
 */
package com.evlalio.app.mydrums;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SequencerTest {
	MainActivity activity;
	Surface surface;
	Sequencer seq;

	@Before
	public void setUp() {
		activity = Drums.start(MainActivity.class);
		surface = Drums.surface(activity);
		seq = new Sequencer(activity, surface.suoni);
	}

	List<ShadowSoundPool.Playback> played(String name, int count) throws InterruptedException {
		return Drums.played(surface.suoni, name, count);
	}

	void play() {
		// The instruments are passed as a new list copied from the surface's list.
		seq.StartPlaying(new LinkedList<Strumento>(surface.StrumentiMan));
	}

	@Test
	public void savedTakeLoadsBackAndPlays() throws Exception {
		Sequencer take = surface.sequencerEventi;
		take.StartRecording();
		Thread.sleep(300);
		take.AddNoteON(1, 20f, 100f, 300f); // StrumentiMan 1: rullante, snaredrum1
		Thread.sleep(200);
		take.StopRecording();
		// Each event's tick is the time until the next event: the note waited at least 200 ms
		// before the stop, and the final stop event has 0.
		assertTrue(take.Eventi.get(1).Tick >= 200 && take.Eventi.get(2).Tick == 0);
		String[] saved = take.GetEventsStringArray();
		seq.LoadTrack(saved);
		assertArrayEquals(saved, seq.GetEventsStringArray());
		play();
		assertEquals(1, played("snaredrum1", 1).size());
		Thread.sleep(20);
		// Shortly after a note is played, the surface's `Bacchetta` is moving.
		assertTrue(surface.Bacchetta.InMovimento);
	}

	@Test
	public void addMethodsSetThePreviousTick() {
		seq.StartRecording();
		// Each add stores the elapsed time since `StartTick` in the previous event and resets
		// `StartTick`. Moving it back by 1000, 500, 300 and 200 ms before each call therefore
		// yields those ticks, within 100 ms.
		seq.StartTick = System.currentTimeMillis() - 1000;
		seq.AddNoteON(2, 15f, 30f, 40f);
		seq.StartTick -= 500;
		seq.AddNoteOFF(2);
		seq.StartTick -= 300;
		seq.AddRhythmON(4);
		seq.StartTick -= 200;
		seq.AddRhythmOFF(4);
		seq.AddNoteON(3);
		long[] ticks = {1000, 500, 300, 200};
		for (int i = 0; i < 4; i++) {
			long tick = seq.Eventi.get(i).Tick;
			assertTrue(i + ": " + tick, tick >= ticks[i] && tick < ticks[i] + 100);
		}
		String[] e = seq.GetEventsStringArray();
		assertTrue(e[1].endsWith(",NoteON,2") && e[2].endsWith(",NoteOFF,2") && e[3].endsWith(",RhythmOn,4"));
		// `RhythmOff` gets about 0 because `AddNoteON(3)` follows at once. The newest event shows
		// 20 until another event is added after it.
		assertEquals("0,RhythmOff,4", e[4]);
		assertEquals("20,NoteON,3", e[5]);
		Evento note = seq.Eventi.get(1);
		assertArrayEquals(new float[] {15, 30, 40}, new float[] {note.OptVal, note.xpos, note.ypos}, 0);
	}

	// pool key 1 is blockwood1
	@Test
	public void loopingSkipsTheStartEvent() throws Exception {
		seq.LoadTrack(new String[] {"1000,Start,0", "20,RhythmOn,1", "20,Stop,0"});
		seq.loop = true;
		List<Integer> stopped = new ArrayList<Integer>();
		seq.Suoni = new audiofactory() {
			public int Playsound(int key, float pitch, int loop) { return surface.suoni.Playsound(key, pitch, loop); }
			public void Stopsound(int streamId) { stopped.add(streamId); }
		};
		long start = System.currentTimeMillis();
		play();
		List<ShadowSoundPool.Playback> rhythm = played("blockwood1", 2);
		// A loop that replayed the 1000 ms start would need over 2000 ms for two rhythm hits.
		// Skipping it gives about 1000 + 20 + 20 ms, under the 1800 ms limit.
		assertTrue(rhythm.size() >= 2 && System.currentTimeMillis() - start < 1800);
		// Rhythm sounds are started with loop -1, so they repeat until stopped, which is why
		// `StopPlaying` must stop their stream.
		assertEquals(-1, rhythm.get(0).loop);
		seq.StopPlaying();
		assertEquals(Arrays.asList(1), stopped); // the pool's stand-in gives every stream id 1
	}

	@Test
	public void badLineStopsLoading() {
		// Lines are loaded in order, and parsing stops at the first bad one, keeping those before
		// it. A non-numeric tick gives `NumberFormatException`, and a missing field gives
		// `ArrayIndexOutOfBoundsException`.
		assertThrows(NumberFormatException.class, () -> seq.LoadTrack(new String[] {"10,Start,0", "x,NoteON,1", "5,Stop,0"}));
		assertArrayEquals(new String[] {"10,Start,0"}, seq.GetEventsStringArray());
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> seq.LoadTrack(new String[] {"10,Start,0", "20,NoteON", "5,Stop,0"}));
		// The second load holds only its own start line, so each load replaces what the previous
		// one left.
		assertArrayEquals(new String[] {"10,Start,0"}, seq.GetEventsStringArray());
	}
}
