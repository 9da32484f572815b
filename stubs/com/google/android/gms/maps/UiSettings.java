/* Stand-in for Google Play services' map UI settings: keeps the flags, shows no controls. */
package com.google.android.gms.maps;

/** The map's UI switches. Both start enabled; nothing is ever shown either way. */
public final class UiSettings {

    private boolean mapToolbarEnabled = true;
    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    /** Turns the map toolbar on or off. */
    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    /** Turns the zoom buttons on or off. */
    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    /** Observation for tests: whether the map toolbar is on. */
    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    /** Observation for tests: whether the zoom buttons are on. */
    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
