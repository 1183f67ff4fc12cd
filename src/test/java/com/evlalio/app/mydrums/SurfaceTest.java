/*
 * Robolectric tests that drive the Surface of a started MainActivity and check its effects through
 * files in the app's files directory and a shadow SoundPool. setUp builds a fresh activity,
 * surface and pool before each test, so no test sees another's edits or playbacks.
 */
package com.evlalio.app.mydrums;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SurfaceTest {
	MainActivity a;
	Surface s;
	ShadowSoundPool pool;

	@Before
	public void setUp() {
		a = Drums.start(MainActivity.class);
		s = Drums.surface(a);
		pool = Drums.pool(s.suoni);
	}

	File file(String name) {
		return new File(a.getFilesDir(), name);
	}

	@Test
	public void layoutFilesFallBackWriteWholeNumbersAndStopAtABadNumber() throws Exception {
		assertTrue(file("UserLayout1.txt").exists());
		// The layout file for set 3 does not exist, so reading it gives a default first instrument
		// of type cymbal2 and writes that layout out.
		s.ReadLayout("UserLayout3.txt", 3);
		assertEquals("cymbal2", s.StrumentiMan.get(0).TipoStrumento);
		assertTrue(Files.readString(file("UserLayout3.txt").toPath()).contains("TipoStrumento=cymbal2"));
		// For this name and index the read disables the first instrument and creates no file.
		s.ReadLayout("Other.txt", 5);
		assertFalse(s.StrumentiMan.get(0).Enabled);
		assertFalse(file("Other.txt").exists());

		s.StrumentiMan.get(0).Xpos = 123.9f;
		s.WriteLayout("Whole.txt");
		// 123.9 is written as 123, so positions are truncated to whole numbers.
		assertTrue(Files.readString(file("Whole.txt").toPath()).contains("\nXpos=123\n"));

		// Section 2's Xpos of 1x is not a number, so reading stops there: its Ypos of 77 is not
		// applied, section 3 stays disabled, and the file is left as written.
		String bad = "[1]\nTipoStrumento=bongo\nXpos=10\nEnabled=true\n[2]\nEnabled=true\nXpos=1x\nYpos=77\n[3]\nEnabled=true\n";
		Files.writeString(file("Bad.txt").toPath(), bad);
		s.ReadLayout("Bad.txt", 1);
		assertEquals("bongo", s.StrumentiMan.get(0).TipoStrumento);
		assertEquals(10, s.StrumentiMan.get(0).Xpos, 0);
		assertTrue(s.StrumentiMan.get(1).Enabled);
		assertNotEquals(77, s.StrumentiMan.get(1).Ypos, 0);
		assertFalse(s.StrumentiMan.get(2).Enabled);
		assertEquals(bad, Files.readString(file("Bad.txt").toPath()));
	}

	@Test
	public void soundsAndAnimationsFollowTheType() {
		// Each row holds an instrument type, a sound index and the raw resource that should be
		// chosen and played.
		String[][] sounds = {{"tamburo", "2", "timpano3"}, {"djembe", "1", "djembe2"}, {"cymbal4", "11", "cymbalcrash2"},
				{"bassdrum", "0", "kickdrum1"}, {"other", "4", "tomtomdrum1"}, {"conga", "5", "conga6"}};
		for (String[] t : sounds) {
			s.StrumentoAttuale = t[0];
			s.CambiaSuonoStrumento(Integer.parseInt(t[1]));
			assertEquals(t[0], t[2], s.StrumentiMan.get(0).Suono);
			assertTrue(t[0], pool.wasResourcePlayed(Drums.raw(t[2])));
		}
		String[][] animations = {{"cymbal5", "Osc"}, {"hihat", "Jmp"}, {"tomtom", "Zoom"}, {"djembe", "Zoom"}};
		for (String[] t : animations) {
			s.StrumentoAttuale = t[0];
			s.CambiaAnimazioneStrumento();
			assertEquals(t[0], t[1], s.StrumentiMan.get(0).Animazione);
		}
	}

	@Test
	public void newInstrumentTakesTheFirstFreeSlot() throws Exception {
		// The fourth entry is now the first free slot; StrumentoInEditing reports it as the
		// one-based number 4.
		s.StrumentiMan.get(3).Enabled = false;
		s.CreateNewInstrument();
		Strumento added = s.StrumentiMan.get(3);
		assertEquals("cymbal1", added.TipoStrumento);
		assertEquals(300, added.Width, 0);
		assertTrue(added.Enabled && added.Editing);
		assertEquals(4, s.StrumentoInEditing);
		assertTrue(Files.readString(file("UserLayout1.txt").toPath()).contains("[4]\nNome=4\nTipoStrumento=cymbal1\n"));
		// With every slot enabled there is no free one, so the editing number stays 4 and the last
		// slot keeps its type.
		for (Strumento t : s.StrumentiMan) t.Enabled = true;
		s.CreateNewInstrument();
		assertEquals(4, s.StrumentoInEditing);
		assertNotEquals("cymbal1", s.StrumentiMan.get(19).TipoStrumento);
	}

	@Test
	public void sequenceWrapsAndClicksFourTimesAPass() {
		s.Loop = true;
		// Starting at 98 with looping on, 99 steps wrap past the end and land on 98 again,
		// clicking at 0, 24, 49 and 74.
		s.SeqIndex = 98;
		List<Integer> clicked = new ArrayList<>();
		for (int i = 0; i < 99; i++) {
			int before = pool.getResourcePlaybacks(Drums.raw("hihat7")).size();
			s.DoSequence();
			if (pool.getResourcePlaybacks(Drums.raw("hihat7")).size() > before) clicked.add(s.SeqIndex);
		}
		assertEquals(List.of(0, 24, 49, 74), clicked);
		assertEquals(98, (int) s.SeqIndex);
		// With looping off, a step from 98 leaves the index at 98.
		s.Loop = false;
		s.DoSequence();
		assertEquals(98, (int) s.SeqIndex);
	}
}
