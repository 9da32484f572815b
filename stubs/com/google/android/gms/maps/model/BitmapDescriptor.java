/* Stand-in for Google Play services' marker icon: a plain holder, nothing is drawn. */
package com.google.android.gms.maps.model;

/** A marker icon; here only the hue of a default marker. */
public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor(hue=" + hue + ")";
    }
}
