/*
 * Checks SuoniAdapter, StrumentiAdapter and SetAdapter on a started MainActivity. Each test binds
 * rows through getView, clicks a row's image, binds the rows again, and then reads the row's name,
 * its image bitmap and its imChecked visibility. For sounds it also reads the SoundPool shadow of
 * the surface's audiofactory. The choice lives in each adapter's static selected field, so it is
 * reset before every test.
 */
package com.evlalio.app.mydrums;

import static com.evlalio.app.mydrums.Drums.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
	MainActivity main;
	ListView parent;

	@Before
	public void setUp() {
		// The selected fields are static and outlive a test, so each one is set back to -1 before
		// the activity starts.
		SuoniAdapter.selected = StrumentiAdapter.selected = SetAdapter.selected = -1;
		// start runs the surface's create, size and first-frame callbacks, so the surface is set
		// up before any row is bound.
		main = start(MainActivity.class);
		// Every getView call gets this ListView of the same activity as its parent.
		parent = new ListView(main);
	}

	/**
	 * A non-null old makes the adapter fill a row it built before, the way a scrolling list
	 * recycles rows.
	 */
	View bind(BaseAdapter a, int pos, View old) {
		return a.getView(pos, old, parent);
	}

	String name(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	Bitmap image(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imageStrumento)).getDrawable()).getBitmap();
	}

	/**
	 * Decodes the raw resource itself, so sameAs compares pixels with what the row shows.
	 */
	Bitmap bitmap(String name) {
		return BitmapFactory.decodeStream(main.getResources().openRawResource(raw(name)));
	}

	int checked(View row) {
		return row.findViewById(R.id.imChecked).getVisibility();
	}

	/** Taps the row's image, then binds both rows again as the list does. */
	void tapAndRebind(BaseAdapter a, View[] rows, int pos, int image) {
		rows[pos].findViewById(image).performClick();
		// Each row is bound into its own view again, so the check marks show the selection the
		// click made.
		for (int i = 0; i < rows.length; i++) bind(a, i, rows[i]);
	}

	@Test
	public void soundRowsLoadTheirSoundAndPlayTheTappedOne() {
		ShadowSoundPool pool = pool(surface(main).suoni);
		// Each pair is a shown name and a raw resource name.
		SuoniAdapter a = new SuoniAdapter(main, new String[][] {{"Hit-Hat 3", "hihat3"}, {"Intro", "intro"}});
		View[] rows = {bind(a, 0, null), bind(a, 1, null)};
		assertEquals("Intro", name(rows[1], R.id.NomeSuono));
		tapAndRebind(a, rows, 1, R.id.imageSuono);
		assertTrue(pool.wasResourcePlayed(raw("intro")));
		assertFalse(pool.wasResourcePlayed(raw("hihat3")));
		assertEquals(View.GONE, checked(rows[0]));
		assertEquals(View.VISIBLE, checked(rows[1]));
	}

	@Test
	public void instrumentAndSetRowsShowTheirImageAndCheckTheTappedOne() throws Exception {
		StrumentiAdapter s = new StrumentiAdapter(main, new String[][] {{"Conga", "congamini"}, {"Bongo", "bongomini"}});
		View[] rows = {bind(s, 0, null), bind(s, 1, null)};
		assertEquals("Bongo", name(rows[1], R.id.NomeStrumento));
		assertTrue(image(rows[1]).sameAs(bitmap("bongomini")));
		tapAndRebind(s, rows, 1, R.id.imageStrumento);
		assertEquals(View.GONE, checked(rows[0]));
		assertEquals(View.VISIBLE, checked(rows[1]));

		// The Sdcard row is expected to load mine.jpg from this folder under external storage. Its
		// width of 3 pixels tells it apart from the bundled images.
		File dir = new File(Environment.getExternalStorageDirectory(), "MyDrums");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "mine.jpg"))) {
			// JPEG is lossy, so the later check uses the width rather than sameAs.
			Bitmap.createBitmap(new int[] {Color.RED, Color.RED, Color.RED}, 3, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		SetAdapter set = new SetAdapter(main, new String[][] {{"Classic", "congamini", "Default"}, {"Mine", "mine", "Sdcard"}}, "MyDrums");
		rows = new View[] {bind(set, 0, null), bind(set, 1, null)};
		assertEquals("Mine", name(rows[1], R.id.NomeStrumento));
		assertTrue(image(rows[0]).sameAs(bitmap("congamini")));
		assertEquals(3, image(rows[1]).getWidth());
		tapAndRebind(set, rows, 0, R.id.imageStrumento);
		assertEquals(View.VISIBLE, checked(rows[0]));
		assertEquals(View.GONE, checked(rows[1]));
	}

	@Test
	public void recycledRowsShowAndActForTheirNewRow() {
		ShadowSoundPool pool = pool(surface(main).suoni);
		SuoniAdapter a = new SuoniAdapter(main, new String[][] {{"Hit-Hat 3", "hihat3"}, {"Intro", "intro"}});
		// Row 0's view is recycled for row 1. The click must play and select row 1, so the row's
		// data is expected to be bound on every call, not only when the view is made.
		View row = bind(a, 1, bind(a, 0, null));
		row.findViewById(R.id.imageSuono).performClick();
		assertTrue(pool.wasResourcePlayed(raw("intro")));
		assertEquals(1, SuoniAdapter.selected);

		StrumentiAdapter s = new StrumentiAdapter(main, new String[][] {{"Conga", "congamini"}, {"Bongo", "bongomini"}});
		row = bind(s, 1, bind(s, 0, null));
		row.findViewById(R.id.imageStrumento).performClick();
		assertEquals(1, StrumentiAdapter.selected);

		SetAdapter set = new SetAdapter(main, new String[][] {{"Classic", "congamini", "Default"}, {"Latin", "bongomini", "Default"}}, "MyDrums");
		row = bind(set, 1, bind(set, 0, null));
		assertTrue(image(row).sameAs(bitmap("bongomini")));
		row.findViewById(R.id.imageStrumento).performClick();
		assertEquals(1, SetAdapter.selected);
	}
}
