/* Stand-in for Google Play services' ad size: a named constant only. */
package com.google.android.gms.ads;

/** An ad size; only the smart banner exists here. */
public final class AdSize {

    /** A banner as wide as the screen. */
    public static final AdSize SMART_BANNER = new AdSize("SMART_BANNER");

    private final String name;

    private AdSize(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
