/*
 * Keeps image paths in the order they were added and gives them to a grid. getView reuses the cell
 * it is handed when there is one, and has Picasso load that path's file, center-cropped to 300 by
 * 300 pixels, showing white until the picture arrives.
 */
package de.dalnelin.triploggr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Feeds the picture grid of a place with square cells, one per image path.
 */
public class ImageAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<String> imagePaths;

    public ImageAdapter(Context c) {
        mContext = c;
        this.imagePaths = new ArrayList<>();
    }

    public void add(String path) {
        this.imagePaths.add(path);
    }

    /**
     * Removes by index, so every later path moves down one place; an index outside 0 to
     * getCount()-1 throws IndexOutOfBoundsException.
     */
    public void remove(int position) {
        this.imagePaths.remove(position);
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id changes whenever an earlier path is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no cell can be reused and a new one is built with fixed 300 by
        // 300 pixel layout params.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(300, 300));
        }

        // Loading into a reused view replaces the request it still held, so a fast scroll does not
        // end with another position's picture in the cell.
        Picasso.with(mContext).load(new File(this.imagePaths.get(position))).placeholder(R.color.white).
                centerCrop().resize(300, 300).into(imageView);

        return imageView;
    }
}
