/*
 * Lists tracks from a two-column string table, showing column 0 as each row's title. Tapping the
 * title or the sound icon marks that row in the static selected index, refreshes the list and
 * passes column 1 to the activity's OpenMusic. Rows are recycled through a ViewHolder stored as
 * the view tag. The holder's position is rewritten on every bind, so the shared click handlers act
 * on the row currently shown.
 */
package com.evlalio.app.mydrums;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;

public class MusicaAdapter extends BaseAdapter {

    private static LayoutInflater inflater = null;
    InputStream is;
    int var = 0;
    private Activity activity;
    private Context mContext;
    String[][] Brani;
    BitmapFactory.Options Options;
    /**
     * Static, so it is shared by every instance of this adapter; it stays -1 until a row is
     * tapped.
     */
    public static int selected = -1;

    static class ViewHolder {
        private int position;
        private TextView titolobrano;
        private ImageView imageSuono;

    }

    public MusicaAdapter(Activity a, String B[][]) {
        mContext = a.getBaseContext();
        activity = a;
        Brani = B;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }

    public int getCount() {

        return Brani.length;
    }

    /**
     * Rows are read straight from Brani by position, so no item object or stable id is supplied.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder clickHolder;
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.itemmusica2, null);
            holder = new ViewHolder();

            holder.titolobrano = (TextView) convertView
                    .findViewById(R.id.TitoloBrano);
            // Both listeners read the position from this holder, not from the position argument,
            // because a recycled view shows a different row later.
            clickHolder = holder;
            holder.titolobrano.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The activity must be a ChooseAppTracks, otherwise the cast below throws
                    // ClassCastException on tap.
                    selected = clickHolder.position;
                    notifyDataSetChanged();
                    ((ChooseAppTracks) activity).OpenMusic((Brani[clickHolder.position][1]));
                }
            });
            holder.imageSuono = (ImageView) convertView
                    .findViewById(R.id.imageSuono);

            holder.position = position;
            holder.imageSuono.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    selected = clickHolder.position;
                    notifyDataSetChanged();
                    ((ChooseAppTracks) activity).OpenMusic((Brani[clickHolder.position][1]));

                }
            });


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rewritten on every bind, including recycled views, so a tap reports the row now
        // displayed.
        holder.position = position;
        holder.titolobrano.setText(Brani[position][0]);

        return convertView;
    }

}
