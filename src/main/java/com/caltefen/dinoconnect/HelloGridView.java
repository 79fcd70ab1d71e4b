/*
 * Lists the DinoConnect folder on external storage once, when the activity is created. It sorts
 * the files and shows them in an auto-fitting grid through an adapter that reads that array by
 * position. PNG files are decoded from disk each time a cell is bound, and every other file shows
 * the video icon. The list is not refreshed while the activity stays open.
 */
package com.caltefen.dinoconnect;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

/**
 * The gallery: a grid of what is saved in the picture folder, snapshots as thumbnails and
 * recordings under the video icon.
 */
public class HelloGridView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File[] listed = new File(Environment.getExternalStorageDirectory() + File.separator + "DinoConnect").listFiles();
        // listFiles gives null when the folder is missing or unreadable; the empty array then
        // shows an empty grid.
        final File[] saved = listed == null ? new File[0] : listed;
        // File's natural order compares paths, so the files sort by name.
        Arrays.sort(saved);
        GridView grid = new GridView(this);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(220);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return saved.length;
            }

            @Override
            public Object getItem(int position) {
                return saved[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled cell when the grid passes one in.
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(HelloGridView.this);
                image.setLayoutParams(new GridView.LayoutParams(200, 150));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (saved[position].getName().endsWith(".png")) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes a quarter of each side, so a 640x480 snapshot comes out as 160x120,
                    // a sixteenth of the pixels.
                    options.inSampleSize = 4;
                    // decodeFile returns null for a file it cannot decode, which leaves the cell
                    // blank.
                    image.setImageBitmap(BitmapFactory.decodeFile(saved[position].getPath(), options));
                } else {
                    image.setImageResource(R.drawable.video45);
                }
                return image;
            }
        });
        setContentView(grid);
    }
}
