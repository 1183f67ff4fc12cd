/*
 * Tests one drum instrument on its own against a GL engine initialised for 480 × 800 and a sound
 * factory with no preloaded sounds. `drum` sets the position and size and initialises the
 * instrument with a scale of 1.5. Each draw call then places the image named type + index and
 * advances the press animation held in `rotazione`. The tests cover the three animations, playback
 * with the hammer swing, and the text section written for a layout file.
 */
package com.evlalio.app.mydrums;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class StrumentoTest {
	GLEngine e = new GLEngine();
	audiofactory suoni = new audiofactory();

	@Before
	public void setUp() {
		Context c = RuntimeEnvironment.getApplication();
		e.Init(StandInGL.create(), c, 480f, 800f, 1f);
		suoni.init(c, new int[0]);
	}

	/**
	 * Initialising with 1.5 scales everything drawn: x 100.7 → 151.05, y 50 → 75, height 100 →
	 * 150, and the default width of 200 → 300.
	 */
	Strumento drum(String type, String animation) {
		Strumento s = new Strumento();
		s.TipoStrumento = type;
		s.IndiceStrumento = "3";
		s.Suono = "snaredrum1";
		s.Xpos = 100.7f;
		s.Ypos = 50;
		s.Height = 100;
		s.Animazione = animation;
		s.Inizializza(e, 1.5f, suoni);
		return s;
	}

	Image2D image(String name) {
		for (Image2D i : e.Images) {
			if (i.Nome.equals(name)) return i;
		}
		return null;
	}

	void assertDrawn(String name, float x, float y, float w, float h) {
		Image2D i = image(name);
		assertArrayEquals(new float[] {x, y, w, h}, new float[] {i.xpos, i.ypos, i.width, i.height}, 0.01f);
	}

	@Test
	public void drawsItsAnimationThroughTheEngine() {
		Strumento osc = drum("cymbal1", "Osc");
		osc.rotazione = 20;
		osc.Disegna(e);
		assertDrawn("cymbal13", 151.05f, 75, 300, 150);
		// Each Osc frame flips the sign of `rotazione` and shrinks it, going from 20 to -18;
		// fourteen frames bring it to 0.
		assertEquals(-18, osc.rotazione, 0.01f);
		int frames = 1;
		for (; osc.rotazione != 0; frames++) {
			osc.Disegna(e);
		}
		assertEquals(14, frames);
		Strumento jmp = drum("hihat", "Jmp");
		jmp.rotazione = 20;
		jmp.Disegna(e);
		// Jmp lifts the image by `rotazione` × 1.5, so y is 75 − 30 on the first frame and 75 − 9
		// on the second, after which `rotazione` is 0.
		assertDrawn("hihat3", 151.05f, 45, 300, 150);
		jmp.Disegna(e);
		assertDrawn("hihat3", 151.05f, 66, 300, 150);
		assertEquals(0, jmp.rotazione, 0);
		Strumento zoom = drum("rullante", new Strumento().Animazione); // the default, Zoom
		zoom.StrumentoPremuto = true;
		zoom.rotazione = 20;
		zoom.Disegna(e);
		// 13.3% smaller, kept centred
		assertDrawn("rullante3", 171.05f, 85, 260, 130);
		assertEquals(-4, zoom.rotazione, 0.01f);
		zoom.Disegna(e);
		assertEquals(0, zoom.rotazione, 0);
		// Once the animation ends, the pressed flag is cleared.
		assertFalse(zoom.StrumentoPremuto);
	}

	@Test
	public void playSoundsAtItsVolumeAndSwingsTheHammer() throws Exception {
		Strumento bass = drum("bassdrum", "Zoom");
		bass.Volume = 50;
		bass.Disegna(e);
		assertFalse(e.GetAnimate("Hammer3"));
		// The hammer image is laid over the drum's box and stays still until the drum is played.
		assertDrawn("Hammer3", 151.05f, 75, 300, 150);
		bass.Play(20);
		List<ShadowSoundPool.Playback> played = Drums.played(suoni, "snaredrum1", 1);
		assertEquals(1, played.size());
		// Volume 50 plays at 0.5, the volume divided by 100, and playing sets `rotazione` to 20 to
		// start the press animation.
		assertEquals(0.5f, played.get(0).leftVolume, 0);
		assertEquals(20, bass.rotazione, 0);
		Thread.sleep(110); // the hammer runs at 10 fps
		bass.Disegna(e);
		assertTrue(e.GetAnimate("Hammer3"));
		assertEquals(1, image("Hammer3").FrameCount);
		for (int i = 0; i < 4; i++) {
			Thread.sleep(110);
			bass.Disegna(e);
		}
		assertFalse(e.GetAnimate("Hammer3")); // one swing a hit
	}

	@Test
	public void toStringArrayWritesItsSection() {
		Strumento s = drum("tomtom", "Jmp");
		s.Volume = 80.9f;
		s.Enabled = true;
		s.RotazioneStrumento = 12.5f;
		// Position and volume are written as whole numbers, cutting 100.7 to 100 and 80.9 to 80,
		// while the rotation keeps its fraction. The width of 200 comes from initialisation, since
		// the test never sets it.
		assertArrayEquals(new String[] {"[3]", "TipoStrumento=tomtom", "Suono=snaredrum1", "Xpos=100", "Ypos=50",
				"Width=200", "Height=100", "Volume=80", "Enabled=true", "Animazione=Jmp", "RotazioneStrumento=12.5"},
				s.ToStringArray());
	}
}
