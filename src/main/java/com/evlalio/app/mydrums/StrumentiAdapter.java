/*
 * Lists drum instruments from a table of display name and raw image name. Each row's picture is
 * decoded from a bundled raw resource looked up by that name. Tapping a picture stores the row in
 * the static selected index and refreshes the list, so the check mark moves to it. Rows are
 * recycled through a ViewHolder kept as the view tag, with the position rewritten on each bind so
 * the click handler reads the row now shown.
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

public class StrumentiAdapter extends BaseAdapter {

    int resourceId = 0;
    private static LayoutInflater inflater = null;
    InputStream is;
    private Activity activity;
    private Context mContext;
    String[][] StrumentiDrums;
    BitmapFactory.Options Options;
    /**
     * Static and shared by every instance; -1 means no instrument is checked.
     */
    public static int selected = -1;



    static class ViewHolder {
        private int position;
        private TextView nomestrumento;
        private ImageView imageView;
        private ImageView imChecked;

    }

    public StrumentiAdapter(Activity a, String B[][]) {
        mContext = a.getBaseContext();
        activity = a;
        StrumentiDrums = B;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }

    public int getCount() {

        return StrumentiDrums.length;
    }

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
            convertView = inflater.inflate(R.layout.itemstrumento2, null);
            holder = new ViewHolder();

            holder.nomestrumento = (TextView) convertView
                    .findViewById(R.id.NomeStrumento);

            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.imageStrumento);

            holder.imChecked = (ImageView) convertView
                    .findViewById(R.id.imChecked);
            clickHolder = holder;


            holder.imageView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Refreshing rebinds every visible row, so the check mark moves from the old
                    // row to this one.
                    selected = clickHolder.position;
                    notifyDataSetChanged();
                    Log.i("Paolo", "Paolo position = " + clickHolder.position);
                }
            });


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The name in column 1 is resolved against the base context's package; an unknown name
        // yields 0, and openRawResource then throws Resources.NotFoundException.
        resourceId = mContext
                .getResources()
                .getIdentifier(StrumentiDrums[position][1], "raw",
                        mContext.getPackageName());


        holder.position=position;
        is = mContext.getResources().openRawResource(resourceId);
        // Set both ways on every bind because a recycled view may still carry the previous row's
        // mark.
        if (position == selected) {
            holder.imChecked.setVisibility(View.VISIBLE);
        } else {
            holder.imChecked.setVisibility(View.GONE);
        }
        holder.imageView.setImageBitmap(BitmapFactory.decodeStream(is,
                null, Options));
        holder.nomestrumento.setText(StrumentiDrums[position][0]);

        return convertView;
    }

}
