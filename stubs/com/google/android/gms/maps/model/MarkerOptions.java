/* Stand-in for Google Play services' marker options: what a new marker starts with. */
package com.google.android.gms.maps.model;

/** Settings for a marker to be added to a map. */
public final class MarkerOptions {

    LatLng position;
    String title;
    BitmapDescriptor icon;

    /** Sets where the marker stands. */
    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** Sets the marker's title. */
    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /** Sets the marker's icon. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
