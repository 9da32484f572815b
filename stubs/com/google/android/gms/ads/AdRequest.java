/* Stand-in for Google Play services' ad request: an empty value, never sent anywhere. */
package com.google.android.gms.ads;

/** An ad request carrying nothing. */
public final class AdRequest {

    private AdRequest() {
    }

    /** Builds empty ad requests. */
    public static class Builder {

        /** Returns a new, empty request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
