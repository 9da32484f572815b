/*
 * Adapts a list of Places to rows built from the trip-list layout. Each row shows the place name,
 * a "visited on" date in the device's date format, the number of attached images, and a thumbnail.
 * Picasso loads the thumbnail from the first attached image path if that file exists, or from a
 * bundled drawable if it does not. The adapter keeps its own list, filled through add and remove,
 * and neither method calls notifyDataSetChanged.
 */
package de.dalnelin.triploggr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PlaceListAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<Place> places;
    SimpleDateFormat displayDateFormat;
    DateFormat dateFormat;

    public PlaceListAdapter(Context c) {
        mContext = c;
        this.places = new ArrayList<Place>();
        this.displayDateFormat = ApplicationData.displayDateFormat;
        // Takes the short date format from the system settings, so visit dates follow the user's
        // locale rather than the shared patterns in ApplicationData.
        this.dateFormat = android.text.format.DateFormat.getDateFormat(mContext);
    }

    public void add(Place place) {
        this.places.add(place);
    }

    /**
     * The position must be in range, or ArrayList throws IndexOutOfBoundsException.
     */
    public void remove(int position) {
        this.places.remove(position);
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Object getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old contents, so each view below is set on every call to avoid
        // showing data from another place.
        View row = convertView;
        if (row == null) {
            // inflate view
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This reuses the trip row layout, so views whose ids name trips hold place data here.
            row = inflater.inflate(R.layout.layout_trip_list, null);

        }

        ImageView tripImage = (ImageView) row.findViewById(R.id.imageView_tripImage);

        TextView text_placeName = (TextView) row.findViewById(R.id.textView_tripName);
        text_placeName.setText(this.places.get(position).getLocationName());

        TextView text_startDate = (TextView) row.findViewById(R.id.textView_tripDate);
        Date date = this.places.get(position).getDate();

        String visitedDate = this.dateFormat.format(date);

        text_startDate.setText(mContext.getString(R.string.visited_on) + " " + visitedDate);


        TextView text_additionalInfo = (TextView) row.findViewById(R.id.textView_tripPlaces);
        // For example, a place with 3 images shows "3 " followed by the pictures string and a
        // period.
        text_additionalInfo.setText(this.places.get(position).getAttachedImages().size() + " " +
                mContext.getString(R.string.pictures) + ".");


        // new File("").exists() is false, so a place with no images falls through to the bundled
        // drawable.
        File tripImageFile = new File("");

        if (this.places.get(position).getAttachedImages().size() > 0) {
            // Only the first image is used. The stored string is treated as a file path, so a
            // string that is not an existing local path also falls back.
            tripImageFile = new File(this.places.get(position).getAttachedImages().get(0));
        }

        if (tripImageFile.exists()) {

            // A white placeholder shows while the image loads; the image is center-cropped to 600
            // by 600 pixels.
            Picasso.with(mContext).load(tripImageFile).placeholder(R.color.white).
                    centerCrop().resize(600, 600).into(tripImage);
        } else {
            Picasso.with(mContext).load(R.drawable.berg).placeholder(R.color.white).
                    centerCrop().resize(600, 600).into(tripImage);
        }

        return row;
    }
}
