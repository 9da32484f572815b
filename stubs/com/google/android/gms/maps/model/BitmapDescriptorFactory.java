/* Stand-in for Google Play services' marker icon factory: makes plain holders. */
package com.google.android.gms.maps.model;

/** Makes marker icons. */
public final class BitmapDescriptorFactory {

    /** Hue of an azure marker, in degrees. */
    public static final float HUE_AZURE = 210.0f;

    private BitmapDescriptorFactory() {
    }

    /** Returns the default marker icon tinted with the given hue, in degrees. */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
