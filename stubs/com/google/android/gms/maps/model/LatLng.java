/* Stand-in for Google Play services' map coordinate: an immutable latitude/longitude pair. */
package com.google.android.gms.maps.model;

/** A point given in degrees; values are kept as given, with no clamping or wrapping. */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    /** Creates the point (lat, lng), in degrees. */
    public LatLng(double lat, double lng) {
        this.latitude = lat;
        this.longitude = lng;
    }

    /** Two points are equal when both coordinates are equal. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LatLng)) {
            return false;
        }
        LatLng other = (LatLng) o;
        return Double.compare(latitude, other.latitude) == 0
                && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "LatLng(" + latitude + ", " + longitude + ")";
    }
}
