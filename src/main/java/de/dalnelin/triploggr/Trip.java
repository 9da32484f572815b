/*
 * Models one trip: a name (default "My Trip"), an ended flag, an id, a cover image path, start and
 * end dates, and an ordered list of Places. The Context constructor starts a new trip. It stamps
 * the start date and builds the id from the current timestamp and the device's ANDROID_ID. The
 * full constructor sets every field from its arguments. Places are added and removed by list
 * index.
 */
package de.dalnelin.triploggr;

import android.content.Context;
import android.provider.Settings;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

public class Trip {

    private String tripName = "My Trip";
    private boolean ended = false;
    private String id;
    /**
     * An empty string means no cover image; TripListAdapter treats both null and empty as "use the
     * default image".
     */
    private String tripImageUri = "";

    private Date startDate;
    private Date endDate;
    private ArrayList<Place> placesList;

    /**
     * endDate stays null. The id is "trip_", then Timestamp.toString of the current time, then "_"
     * and the ANDROID_ID, so two trips created in the same millisecond on one device get the same
     * id.
     */
    public Trip(Context context) {
        this.startDate = new Date();
        placesList = new ArrayList<>();
        this.id = "trip_" + new Timestamp(new Date().getTime()) +
                "_" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * ended is unboxed, so passing null throws NullPointerException. placesList is kept as given,
     * with no copy and no null check.
     */
    public Trip(String name, String id, Boolean ended, Date startDate, Date endDate, String tripImageUri,
                ArrayList<Place> placesList) {
        this.tripName = name;
        this.ended = ended;
        this.startDate = startDate;
        this.endDate = endDate;
        this.tripImageUri = tripImageUri;
        this.placesList = placesList;
        this.id = id;
    }

    public ArrayList<Place> getPlacesList() {
        return placesList;
    }

    public void setPlacesList(ArrayList<Place> placesList) {
        this.placesList = placesList;
    }

    public void addPlace(Place place) {
        this.placesList.add(place);
    }

    /**
     * The index must be in 0..size, or ArrayList throws; places from that index onward move up by
     * one.
     */
    public void addPlace(Place place, int index) {
        this.placesList.add(index, place);
    }

    /**
     * The index must be in range; later places move down by one.
     */
    public void removePlace(int index) {
        this.placesList.remove(index);
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setTripName(String tripName) {
        this.tripName = tripName;
    }

    public String getTripName() {
        return this.tripName;
    }

    public boolean isEnded() {
        return this.ended;
    }

    public String getId() {
        return this.id;
    }

    public String getTripImageUri() {
        return tripImageUri;
    }

    public void setTripImageUri(String tripImageUri) {
        this.tripImageUri = tripImageUri;
    }

    public Date getEndDate() {
        return this.endDate;
    }
}
