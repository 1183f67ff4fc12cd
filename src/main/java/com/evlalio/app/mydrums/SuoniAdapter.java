/*
 * Lists drum sounds, one row per entry, with the name from column 0 and the sound key from column
 * 1 of a two-dimensional array. Rows are inflated once and reused through a ViewHolder tag. Each
 * bind registers the row's sound with the hosting MainActivity. Tapping a row's image stores its
 * position in the static selected field, redraws every row so only that row shows the check mark,
 * and plays a preview.
 */
package com.evlalio.app.mydrums;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;

public class SuoniAdapter extends BaseAdapter {

	/**
	 * Shared by all instances; -1 means no row is selected, so every check mark is hidden.
	 */
	public static int selected = -1;

	int counter = 0;
	String[][] SuoniDrums;
	BitmapFactory.Options options;
	private Activity activity;
	private Context mContext;
	private static LayoutInflater inflater = null;
	InputStream inputStream;

	public SuoniAdapter(Activity a, String[][] suoniDrums) {
		mContext = a.getBaseContext();
		activity = a;
		SuoniDrums = suoniDrums;

		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return SuoniDrums.length;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	static class ViewHolder {
		private ImageView imageSuono;
		private TextView nomesuono;
		private ImageView imChecked;
		private int position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.itemsuono2, null);
			holder = new ViewHolder();
			holder.nomesuono = (TextView) convertView
					.findViewById(R.id.NomeSuono);
			holder.imChecked = (ImageView) convertView
					.findViewById(R.id.imChecked);
			holder.imageSuono = (ImageView) convertView
					.findViewById(R.id.imageSuono);
			holder.position = position;

			((MainActivity) activity).ADDSoundFX(SuoniDrums[holder.position][1]);

			holder.imageSuono.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					// The listener reads holder.position when tapped, not when created, so a
					// recycled row plays the sound it currently shows.
					SuoniAdapter.selected = holder.position;
					// workaround: ogni volta che selezioni un item refresha
					// per aggiornare la grafica
					SuoniAdapter.this.notifyDataSetChanged();
					Log.i("Luca", "Luca position = " + holder.position);
					((MainActivity) activity).PlayPreview(SuoniDrums[holder.position][1]);

				}
			});

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With selected = 2, the row bound at position 2 shows imChecked and any other row hides
		// it.
		if (position == selected) {
			holder.imChecked.setVisibility(View.VISIBLE);
		} else {
			holder.imChecked.setVisibility(View.GONE);
		}

		// Must be reset on every bind, because a recycled view may have held another position.
		holder.position = position;
		((MainActivity) activity).ADDSoundFX(SuoniDrums[holder.position][1]);
		holder.nomesuono.setText(SuoniDrums[position][0]);
		return convertView;
	}

}
