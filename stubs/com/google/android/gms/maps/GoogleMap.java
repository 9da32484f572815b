/* Stand-in for Google Play services' map: renders nothing, keeps real state. */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that draws nothing but keeps its markers, camera, UI settings and listeners. Camera
 * updates apply at once, animated or not. Taps come only from the gesture members
 * {@link #clickMarker}, {@link #clickInfoWindow} and {@link #longClick}, which reach the app
 * through the listeners it registered.
 */
public final class GoogleMap {

    /** Builds the View of a marker's info window. */
    public interface InfoWindowAdapter {
        /** Returns the whole window, or null to use the default frame around getInfoContents. */
        View getInfoWindow(Marker marker);

        /** Returns the window's contents, or null for the default contents. */
        View getInfoContents(Marker marker);
    }

    /** Told when a marker is tapped. */
    public interface OnMarkerClickListener {
        /** Returns true if handled; false lets the map center on the marker and show its window. */
        boolean onMarkerClick(Marker marker);
    }

    /** Told when a shown info window is tapped. */
    public interface OnInfoWindowClickListener {
        /** Called with the marker whose window was tapped. */
        void onInfoWindowClick(Marker marker);
    }

    /** Told when the map is long-pressed. */
    public interface OnMapLongClickListener {
        /** Called with the pressed point. */
        void onMapLongClick(LatLng point);
    }

    /** Told once, when the map has loaded. */
    public interface OnMapLoadedCallback {
        /** Called on the main thread once the map has loaded. */
        void onMapLoaded();
    }

    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition;
    private LatLngBounds cameraBounds;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private boolean loadPosted;

    /** Made by {@link SupportMapFragment}; the context (may be null) builds default info windows. */
    GoogleMap(Context context) {
        this.context = context;
    }

    /** Adds a marker built from the options and returns it. */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** Returns the map's UI settings. */
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Applies the update at once. */
    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    /** Applies the update at once; there is no animation. */
    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    /** Sets the adapter used by info windows shown from now on; null for default windows. */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Sets the marker click listener; null for none. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Sets the info window click listener; null for none. */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Sets the long-press listener; null for none. */
    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    /**
     * Sets the loaded callback. The first time a callback is set, the map's loading is posted to
     * the main thread and then calls whichever callback is set at that moment. The map loads once:
     * callbacks set after that are never called.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (callback == null || loadPosted) {
            return;
        }
        loadPosted = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback current = mapLoadedCallback;
                mapLoadedCallback = null;
                if (current != null) {
                    current.onMapLoaded();
                }
            }
        });
    }

    /** Observation for tests: the current camera, or null before any camera move. */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Observation for tests: the bounds framed by the last camera move, or null if that move was
     * not a bounds update.
     */
    public LatLngBounds getCameraBounds() {
        return cameraBounds;
    }

    /** Observation for tests: a copy of the markers still on the map, in the order added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * User gesture: taps the marker. Calls the marker click listener; if there is none or it
     * returns false, centers the camera on the marker (keeping zoom, tilt and bearing) and shows
     * its info window. Ignored for a marker not on this map.
     */
    public void clickMarker(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        CameraPosition.Builder builder = new CameraPosition.Builder().target(marker.getPosition());
        if (cameraPosition != null) {
            builder.zoom(cameraPosition.zoom).tilt(cameraPosition.tilt).bearing(cameraPosition.bearing);
        }
        apply(CameraUpdateFactory.newCameraPosition(builder.build()));
        marker.showInfoWindow();
    }

    /** User gesture: taps the marker's info window; reaches the listener only if the window is shown. */
    public void clickInfoWindow(Marker marker) {
        if (marker.isInfoWindowShown() && infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** User gesture: long-presses the map at the point; reaches the listener if one is set. */
    public void longClick(LatLng point) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(point);
        }
    }

    /**
     * For {@link Marker#showInfoWindow()} only (public as Marker is in another package): builds the
     * window through the current adapter, getInfoWindow first, then getInfoContents. Without an
     * adapter, or when both return null, it is a plain TextView with the title (null if the map
     * has no context).
     */
    public View buildInfoWindow(Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null && context != null) {
            TextView text = new TextView(context);
            text.setText(marker.getTitle());
            window = text;
        }
        return window;
    }

    /** For {@link Marker#remove()} only (public as Marker is in another package): drops the marker. */
    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    /**
     * A position update sets the camera as given. A bounds update centers the camera on the
     * bounds with zoom, tilt and bearing 0 (the map has no size to fit a zoom to) and keeps the
     * bounds for {@link #getCameraBounds()}.
     */
    private void apply(CameraUpdate update) {
        if (update.bounds != null) {
            cameraPosition = new CameraPosition.Builder().target(update.bounds.getCenter()).build();
            cameraBounds = update.bounds;
        } else {
            cameraPosition = update.position;
            cameraBounds = null;
        }
    }
}
