/*
 * Lists drum sets from a table whose rows hold a display name, an image name and a source flag.
 * When column 2 is "Default", the image comes from a bundled raw resource found by name. Any other
 * value loads "<name>.jpg" from the AppDir folder on external storage. Tapping a row's image
 * stores its position in the static selected index and refreshes the list, so only that row shows
 * the check mark. Rows are recycled through a ViewHolder kept as the view tag.
 */
package com.evlalio.app.mydrums;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;

public class SetAdapter extends BaseAdapter {

    int resourceId = 0;
    private static LayoutInflater inflater = null;
    InputStream is;
    private Activity activity;
    private Context mContext;
    public String[][] SetDrums;
    BitmapFactory.Options Options;
    /**
     * Static and shared by every instance; -1 leaves all check marks hidden.
     */
    public static int selected = -1;
    String AppDir;

    static class ViewHolder {
        private int position;
        private TextView nomeset;
        private ImageView imageView;
        private ImageView imChecked;

    }

    public SetAdapter(Activity a, String B[][], String APPDIR) {
        mContext = a.getBaseContext();
        activity = a;
        SetDrums = B;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AppDir = APPDIR;


    }

    public int getCount() {

        return SetDrums.length;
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
            convertView = inflater.inflate(R.layout.itemset2, null);
            holder = new ViewHolder();

            holder.position = position;

            holder.nomeset = (TextView) convertView
                    .findViewById(R.id.NomeStrumento);

            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.imageStrumento);

            holder.imChecked = (ImageView) convertView
                    .findViewById(R.id.imChecked);
            // The listener reads the position from this holder, which each bind rewrites, so a
            // recycled view reports the row it now shows.
            clickHolder = holder;


            holder.imageView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    selected = clickHolder.position;
                    // Refreshing makes every visible row rebind, which hides the old check mark
                    // and shows the new one.
                    notifyDataSetChanged();
                    Log.i("Paolo", "Paolo position = " + clickHolder.position);
                }
            });


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (SetDrums[position][2].equals("Default")) {
            // getIdentifier returns 0 when no raw resource has that name, and openRawResource then
            // throws Resources.NotFoundException.
            resourceId = activity
                    .getResources()
                    .getIdentifier(
                            SetDrums[position][1],
                            "raw",
                            activity.getBaseContext().getPackageName());
            is = activity.getBaseContext().getResources()
                    .openRawResource(resourceId);
            holder.imageView.setImageBitmap(BitmapFactory.decodeStream(is,
                    null, Options));
        }
        else
        {
            // For example, image name "rock" with AppDir "MyDrums" reads "rock.jpg" from the
            // MyDrums folder under the external storage root; if the file cannot be decoded,
            // decodeFile returns null and the image is cleared.
            String imagefile = Environment.getExternalStorageDirectory().toString() +"/"+AppDir+"/"+SetDrums[position][1]+".jpg";
            holder.imageView.setImageBitmap(BitmapFactory.decodeFile(imagefile));
        }
        holder.position = position;
        // Visibility is set both ways on every bind because a recycled view may still show the
        // previous row's mark.
        if (position == selected) {
            holder.imChecked.setVisibility(View.VISIBLE);
        } else {
            holder.imChecked.setVisibility(View.GONE);
        }
        holder.nomeset.setText(SetDrums[position][0]);
        return convertView;
    }

}
