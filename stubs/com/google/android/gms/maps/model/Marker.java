/* Stand-in for Google Play services' map marker: nothing is drawn, position, title and info window are kept. */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

/**
 * A marker on a {@link GoogleMap}. Equality is identity. At most one marker per map has its info
 * window shown; the window is the View built when it was shown.
 */
public final class Marker {

    private final GoogleMap map;
    private LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private boolean removed;
    private boolean infoWindowShown;
    private View infoWindow;

    /**
     * Creates a marker from the options. Made by {@link GoogleMap#addMarker} only; public because
     * the map lives in another package.
     */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
    }

    /** Returns where the marker stands. */
    public LatLng getPosition() {
        return position;
    }

    /** Moves the marker. */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** Returns the title, or null if none was given. */
    public String getTitle() {
        return title;
    }

    /** Takes the marker off its map and hides its window. */
    public void remove() {
        hideInfoWindow();
        removed = true;
        map.removeMarker(this);
    }

    /**
     * Shows the info window, built now through the map's current adapter, and hides any other
     * marker's window on the map. Does nothing once the marker is removed.
     */
    public void showInfoWindow() {
        if (removed) {
            return;
        }
        List<Marker> others = map.getMarkers();
        for (Marker other : others) {
            if (other != this) {
                other.hideInfoWindow();
            }
        }
        View window = map.buildInfoWindow(this);
        if (removed) {
            return;
        }
        infoWindow = window;
        infoWindowShown = true;
    }

    /** Hides the info window and drops its View. */
    public void hideInfoWindow() {
        infoWindowShown = false;
        infoWindow = null;
    }

    /** Tells whether the info window is shown. */
    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /**
     * Observation for tests: the View built for the shown info window, or null when none is
     * shown.
     */
    public View getInfoWindow() {
        return infoWindow;
    }

    @Override
    public String toString() {
        return "Marker(" + title + " at " + position + (icon != null ? ", " + icon : "") + ")";
    }
}
