/*
 * Exercises audiofactory with hihat1 and kickdrum1 loaded at init. Effects go through its
 * SoundPool, whose shadow records each playback's rate, volume and loop. Tracks go through its
 * MediaPlayer fields mp and mp2. mediaInfo runs first, so every media data source has a length.
 */
package com.evlalio.app.mydrums;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class AudiofactoryTest {
	audiofactory suoni = new audiofactory();

	@Before
	public void setUp() {
		Start.mediaInfo();
		// Pool keys are expected to follow load order: key 1 is hihat1 here, and key 3 later is
		// snaredrum1.
		suoni.init(RuntimeEnvironment.getApplication(), new int[] {Drums.raw("hihat1"), Drums.raw("kickdrum1")});
	}

	List<ShadowSoundPool.Playback> played(String name) {
		return Drums.pool(suoni).getResourcePlaybacks(Drums.raw(name));
	}

	@Test
	public void playsByNameAndByPoolKey() {
		suoni.Playsound("kickdrum1", 1.5f);
		suoni.PlaysoundVol("hihat1", 1f, 0.3f);
		suoni.Playsound("snaredrum1", 1f);
		assertEquals(1.5f, played("kickdrum1").get(0).rate, 0);
		assertEquals(suoni.streamVolume, played("kickdrum1").get(0).leftVolume, 0);
		assertEquals(0.3f, played("hihat1").get(0).leftVolume, 0);
		// A name that was never loaded plays nothing.
		assertTrue(played("snaredrum1").isEmpty());
		assertNotEquals(0, suoni.Playsound(1, 2f, -1));
		ShadowSoundPool.Playback looped = played("hihat1").get(1);
		assertEquals(-1, looped.loop);
		assertEquals(2f, looped.rate, 0);
	}

	@Test
	public void addSoundFxLoadsASoundOnce() {
		suoni.ADDSoundFX("snaredrum1");
		// Adding a loaded name again adds nothing. So snaredrum1 stays key 3, and playing that key
		// gives its second playback.
		suoni.ADDSoundFX("snaredrum1");
		suoni.ADDSoundFX("hihat1");
		suoni.Playsound("snaredrum1", 1f);
		suoni.Playsound("hihat1", 1f);
		suoni.Playsound(3, 1f, 0);
		assertEquals(2, played("snaredrum1").size());
		assertEquals(1, played("hihat1").size());
	}

	@Test
	public void playsound2PlaysATrackThatStopsound2Pauses() {
		suoni.Playsound2("intro", true);
		ShadowMediaPlayer intro = shadowOf(suoni.mp);
		assertTrue(suoni.IsPlaying2());
		assertTrue(suoni.mp.isLooping());
		suoni.Stopsound2();
		assertEquals(ShadowMediaPlayer.State.PAUSED, intro.getState());
		suoni.Playsound2("faded", false);
		assertFalse(suoni.mp.isLooping());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(suoni.mp).getState());
		// Starting another track ends the paused player rather than keeping it; mp2 follows the
		// same rule.
		assertEquals(ShadowMediaPlayer.State.END, intro.getState());
		suoni.Playsound3("intro", true);
		ShadowMediaPlayer first = shadowOf(suoni.mp2);
		suoni.Playsound3("faded", false);
		assertEquals(ShadowMediaPlayer.State.END, first.getState());
	}
}
