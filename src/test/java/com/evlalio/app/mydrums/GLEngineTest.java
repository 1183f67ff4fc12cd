/*
 * Tests GLEngine through a GL10 proxy that records each bound texture id, the arguments of each
 * translate and rotate, and a copy of each vertex buffer. This lets placement, frame order and
 * labels be checked without a device. Init sizes the engine to a width of 800 and a height of 480.
 * Each test loads images by name with loadGLTextures2 and places them with Animate. It then asks
 * for hits, frames, texture ids or label geometry.
 */
package com.evlalio.app.mydrums;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GLEngineTest {
	GLEngine e = new GLEngine();
	List<Integer> textures = new ArrayList<>();
	List<float[]> vertices = new ArrayList<>();
	List<Object[]> moves = new ArrayList<>();
	/**
	 * Primitive returns get false or 0, because a proxy that returns null for a primitive type
	 * throws.
	 */
	GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) -> {
		if (m.getName().equals("glBindTexture")) textures.add((Integer) a[1]);
		if (m.getName().equals("glTranslatef") || m.getName().equals("glRotatef")) moves.add(a);
		if (m.getName().equals("glVertexPointer")) {
			// A duplicate is read so that the position of the buffer the engine keeps does not
			// move.
			FloatBuffer b = ((FloatBuffer) a[3]).duplicate();
			float[] f = new float[b.remaining()];
			b.get(f);
			vertices.add(f);
		}
		return m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
	});

	@Before
	public void setUp() {
		e.Init(gl, RuntimeEnvironment.getApplication(), 480f, 800f, 1f);
	}

	String touch(float x, float y) {
		return e.ontouch(Drums.fingers(MotionEvent.ACTION_DOWN, x, y));
	}

	void animate(String name, boolean base, long fps) throws InterruptedException {
		animate(name, base, fps, false);
	}

	/**
	 * The 3 ms sleep lets time pass between calls. At 1000 frames a second that is expected to
	 * step one frame; at 1 a second it is not.
	 */
	void animate(String name, boolean base, long fps, boolean loop) throws InterruptedException {
		Thread.sleep(3);
		e.Animate(gl, name, base, 200, 200, 0, 100, 100, false, false, fps, loop);
	}

	@Test
	public void touchesHitTheTopOpaqueImage() throws Exception {
		e.loadGLTextures2(gl, "STR1", null, "tomtom", true, true);
		e.loadGLTextures2(gl, "drum", null, "rullante", true, true);
		e.loadGLTextures2(gl, "box", null, "box", true, true);
		animate("STR1", true, 1);
		animate("drum", true, 1);
		animate("box", true, 1);
		e.loadGLTextures2(gl, "btn", null, "btnplus", true, false);
		e.Animate(gl, "btn", true, 50, 50, 0, 400, 100, false, false, 1, true);
		// The three 200x200 images overlap from 100 to 300. box, placed last, is hit first where
		// it is opaque.
		assertEquals("drum", touch(200, 200)); // through the clear inside of the box
		assertEquals("box", touch(101, 200));
		// Both the left edge, x 100, and the right edge, x 300, count as outside.
		assertEquals("NULL", touch(100, 200));
		assertEquals("NULL", touch(300, 200));
		assertEquals("btn", touch(401, 101));
		assertEquals("NULL", touch(120, 120)); // clear corner of all three
		// The action carries pointer index 1, so the hit reported is that of the second finger, at
		// 200,200.
		int second = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		assertEquals("drum", e.ontouch(Drums.fingers(second, 101, 200, 200, 200)));
		// onmove gives one name per finger, and null where no image is hit, while ontouch answers
		// "NULL".
		assertArrayEquals(new String[] {"drum", "box", null},
				e.onmove(Drums.fingers(MotionEvent.ACTION_MOVE, 200, 200, 101, 200, 100, 200)));
		e.ClearImagesVisibility();
		assertEquals("NULL", touch(200, 200));
	}

	@Test
	public void framesAnimateWithRepeatAndHideOnFinish() throws Exception {
		// textures: hammer5 0, hammer0 1, hammer1 2, hammer3 3
		e.loadGLTextures2(gl, "hammer", new String[] {"hammer0", "hammer1", "hammer3"}, "hammer5", true, false);
		Image2D h = e.Images.get(0);
		animate("hammer", false, 1000);
		// The first call, at 1000 a second, steps to frame 1; this one, at 1 a second, keeps it
		// there.
		animate("hammer", false, 1);
		assertEquals(1, h.FrameCount);
		// Asking for the base frame resets the count and stops the animation.
		animate("hammer", true, 1000);
		assertEquals(0, h.FrameCount);
		assertFalse(h.Animate);
		e.SetRepeat("hammer", 1);
		e.SetHideOnFinish("hammer", true);
		e.SetAnimate("hammer", true);
		textures.clear();
		for (int i = 0; i < 6; i++) {
			assertTrue(h.Visible);
			animate("hammer", true, 1000);
		}
		// Six steps bind hammer1, hammer3, hammer0, hammer1 and hammer3, and then the base
		// hammer5, after which the image stops and hides.
		assertEquals(Arrays.asList(2, 3, 1, 2, 3, 0), textures);
		assertFalse(h.Animate);
		assertFalse(h.Visible);
		// Hiding leaves the place and size that Animate set.
		assertArrayEquals(new float[] {100, 100, 200, 200}, new float[] {h.xpos, h.ypos, h.width, h.height}, 0);
		e.SetAnimate("hammer", true);
		for (int i = 0; i < 4; i++) {
			animate("hammer", true, 1000, true);
		}
		assertTrue(h.Animate); // a looping animation starts over
	}

	@Test
	public void flipsAndSquaresAreDrawnWhereAsked() {
		e.loadGLTextures2(gl, "drum", null, "rullante", true, true);
		e.Animate(gl, "drum", true, 200, 200, 0, 100, 100, true, true, 1, false);
		assertArrayEquals(new Object[] {180f, 0f, 0f, 1f}, moves.get(1)); // both flips: a half turn in the plane
		moves.clear();
		// with the height of 480 of Init, the vertical bar is centred at x 105 and y 100
		e.DrawSquare(gl, 200, 100, 100, 50);
		assertEquals(-59, (float) moves.get(1)[0], 1e-4);
		assertEquals(2.8, (float) moves.get(1)[1], 1e-4);
	}

	@Test
	public void aBitmapLoadsOnceAndIsReusedByName() throws Exception {
		e.loadGLTextures2(gl, "a", null, "box", true, true);
		e.loadGLTextures2(gl, "b", new String[] {"hammer0"}, "rullante", true, true);
		e.loadGLTextures2(gl, "c", null, "box", true, true);
		// box is loaded once although both a and c use it, so three textures are bound, not four.
		assertEquals(Arrays.asList(0, 1, 2), textures);
		// CheckIfImageExist gives -1 for an unknown bitmap, but nametopos gives 0, the same as
		// box.
		assertArrayEquals(new int[] {0, 1, 2, -1},
				new int[] {e.CheckIfImageExist("box"), e.CheckIfImageExist("rullante"), e.CheckIfImageExist("hammer0"), e.CheckIfImageExist("btnplus")});
		assertArrayEquals(new int[] {1, 2, 0}, new int[] {e.nametopos("rullante"), e.nametopos("hammer0"), e.nametopos("btnplus")});
		textures.clear();
		animate("c", true, 1);
		animate("b", true, 1);
		// Drawing c binds box's texture 0, and b, with base true, binds rullante's 1.
		assertEquals(Arrays.asList(0, 1), textures);
	}

	@Test
	public void labelsDrawNumbersAndNumberTexts() {
		// Adds a LabelEngine for this font with the colour 255, 255, 0.
		e.AddLabelFont(gl, "DigitGiallo", "DS-DIGIT.TTF", 255, 255, 0);
		LabelEngine digits = e.Labels.get(0);
		digits.setValue("12");
		float w = digits.width();
		assertTrue(w > 0);
		e.DrawNumber(gl, "DigitGiallo", 12, 400, 100, 2, true);
		e.DrawNumber(gl, "DigitGiallo", 12, 400, 100, 2, false);
		e.DrawNumber(gl, "DigitRosso", 12, 400, 100, 2, false);
		// Two calls each draw the two digits of 12, one quad per digit. DigitRosso was never
		// added, so it draws nothing.
		assertEquals(4, vertices.size());
		// GL x runs -1..1 across 800 pixels: with Offset the text ends at x 400
		assertEquals((400 - 2 * w) / 400 - 1, vertices.get(0)[0], 1e-5);
		// Index 3 is the bottom right x of the second digit: the text ends at 400 pixels, which is
		// GL 0.
		assertEquals(0, vertices.get(1)[3], 1e-5);
		// Without Offset the text starts at x 400.
		assertEquals(0, vertices.get(2)[0], 1e-5);
		// At size 2 it ends 2w pixels later, which is 2w/400 in GL units.
		assertEquals(2 * w / 400, vertices.get(3)[3], 1e-5);
		e.AddLabels(gl, "Menu", "DS-DIGIT.TTF", new String[] {"1", "22", "333"}, 255, 255, 255, 20);
		LabelMaker menu = e.FontLabels.get(0);
		assertEquals("Menu", menu.Name);
		// StringLabels holds each text and its id in the order the texts were added.
		assertArrayEquals(new String[][] {{"1", "0"}, {"22", "1"}, {"333", "2"}}, menu.StringLabels.toArray());
	}
}
