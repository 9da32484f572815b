/* Stand-in for Google Play services' camera position: an immutable value. */
package com.google.android.gms.maps.model;

/** Where the map camera looks: target, zoom, tilt and bearing. */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    @Override
    public String toString() {
        return "CameraPosition(target=" + target + ", zoom=" + zoom + ", tilt=" + tilt
                + ", bearing=" + bearing + ")";
    }

    /** Builds camera positions; unset values are null (target) or 0. */
    public static class Builder {

        private LatLng target;
        private float zoom;
        private float tilt;
        private float bearing;

        /** Sets the point the camera centers on. */
        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        /** Sets the zoom level. */
        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /** Sets the bearing, in degrees clockwise from north. */
        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        /** Sets the tilt, in degrees from the nadir. */
        public Builder tilt(float tilt) {
            this.tilt = tilt;
            return this;
        }

        /** Returns the position built so far. */
        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt, bearing);
        }
    }
}
