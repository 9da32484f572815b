/*
 * Adapts a list of Trips to rows that show the trip name, a date span, the number of places
 * visited, and a cover image. The date span comes from the dates of the first and last places in
 * the trip's list, not from the trip's own start and end dates. Picasso loads the cover from
 * tripImageUri when it names an existing file, or from a bundled drawable otherwise. add and
 * remove change only the adapter's own list and do not call notifyDataSetChanged.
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

public class TripListAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<Trip> trips;
    SimpleDateFormat displayDateFormat;
    DateFormat dateFormat;

    public TripListAdapter(Context c) {
        mContext = c;
        this.trips = new ArrayList<>();
        this.displayDateFormat = ApplicationData.displayDateFormat;
        // Uses the system's short date format, so dates follow the user's locale.
        this.dateFormat = android.text.format.DateFormat.getDateFormat(mContext);

    }

    public void add(Trip trip) {
        this.trips.add(trip);
    }

    public void remove(int position) {
        this.trips.remove(position);
    }

    @Override
    public int getCount() {
        return trips.size();
    }

    @Override
    public Object getItem(int position) {
        return trips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView tripImage;
        TextView text_tripName;
        TextView text_startDate;
        TextView text_placesVisited;
        View row = convertView;
        // Recycled rows keep earlier contents, so every view below is set on each call, including
        // the blank count for trips with no places.
        if (row == null) {
            // inflate view
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.layout_trip_list, null);

        }

        tripImage = (ImageView) row.findViewById(R.id.imageView_tripImage);

        text_tripName = (TextView) row.findViewById(R.id.textView_tripName);
        text_tripName.setText(this.trips.get(position).getTripName());


        text_startDate = (TextView) row.findViewById(R.id.textView_tripDate);

        // Chooses the date text by the number of places. No places shows the not_started string.
        // One place shows that place's date. More than one shows "first - last", taken by list
        // position rather than by earliest and latest date.
        if (this.trips.get(position).getPlacesList().isEmpty()) {
            text_startDate.setText(R.string.not_started);

        } else {
            if (this.trips.get(position).getPlacesList().size() == 1) {
                String dateString = this.dateFormat.format(this.trips.get(position).getPlacesList().get(0).getDate());
                text_startDate.setText(dateString);

            } else {
                if (this.trips.get(position).getPlacesList().size() > 1) {
                    int tripSize = this.trips.get(position).getPlacesList().size();
                    // tripSize - 1 is the last index; for example, 3 places give index 2.
                    Date endDate = this.trips.get(position).getPlacesList().get(tripSize - 1).getDate();
                    String startDateString = dateFormat.format(this.trips.get(position).getPlacesList().get(0).getDate());
                    String endDateString = dateFormat.format(endDate);
                    text_startDate.setText(startDateString + " - " + endDateString);

                }

            }
        }


        int numPlaces = this.trips.get(position).getPlacesList().size();
        text_placesVisited = (TextView) row.findViewById(R.id.textView_tripPlaces);
        // With no places, the row shows no count, so a recycled row drops the count it showed before.
        if (numPlaces > 0) {
            // For example, 4 places show the visited string, then " 4 ", then the places string.
            text_placesVisited.setText(mContext.getString(R.string.visited) + " " + numPlaces + " " + mContext.getString(R.string.places));

        } else {
            text_placesVisited.setText("");
        }


        // new File("").exists() is false, so without a usable cover path the bundled drawable is
        // loaded.
        File tripImageFile = new File("");
        // The null check comes first because the full constructor and setTripImageUri can store
        // null, and calling equals on null would throw.
        if (this.trips.get(position).getTripImageUri() != null && !this.trips.get(position).getTripImageUri().equals("")) {
            tripImageFile = new File(this.trips.get(position).getTripImageUri());
        }


        // A path that does not exist as a local file also gets the bundled drawable; both branches
        // center-crop to 600 by 600 pixels with a white placeholder.
        if (tripImageFile.exists()) {

            Picasso.with(mContext).load(tripImageFile).placeholder(R.color.white).
                    centerCrop().resize(600, 600).into(tripImage);
        } else {
            Picasso.with(mContext).load(R.drawable.berg).placeholder(R.color.white).
                    centerCrop().resize(600, 600).into(tripImage);
        }


        return row;
    }
}
