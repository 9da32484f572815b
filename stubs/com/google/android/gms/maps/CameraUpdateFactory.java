/* Stand-in for Google Play services' camera update factory. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/** Makes camera updates. */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Returns an update that moves the camera to the position. */
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position, null);
    }

    /** Returns an update that frames the bounds, leaving padding pixels at each edge (the map has no size, so the padding changes nothing). */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, bounds);
    }
}
