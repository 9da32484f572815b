/* Stand-in for Google Play services' map UI settings: shows no controls. */
package com.google.android.gms.maps;

/** The map's UI switches; nothing is ever shown either way. */
public final class UiSettings {

    UiSettings() {
    }

    /** Turns the map toolbar on or off. */
    public void setMapToolbarEnabled(boolean enabled) {
    }

    /** Turns the zoom buttons on or off. */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
