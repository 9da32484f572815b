/* Stand-in for Google Play services' map-ready callback. */
package com.google.android.gms.maps;

/** Told when a map can be used. */
public interface OnMapReadyCallback {

    /** Called on the main thread with the ready map. */
    void onMapReady(GoogleMap map);
}
