/*
 * Shows the selected trip's places as map markers, with one tab per place, and lets the user add
 * places from the current location or from a long-pressed point. onCreate sets up the toolbar,
 * tabs and locate button and requests the map asynchronously. onMapReady then adds a marker per
 * place to markerMap, keyed by place index, which the tabs also use. The map has a single info
 * window adapter, swapped for the position, custom or place variant before each window is shown.
 * Adding a place geocodes in an AsyncTask, inserts and saves it, rebuilds the tabs, adds a marker
 * and opens the place screen.
 */
package de.dalnelin.triploggr.activities;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import de.dalnelin.triploggr.ApplicationData;
import de.dalnelin.triploggr.Place;
import de.dalnelin.triploggr.R;
import de.dalnelin.triploggr.Trip;
import de.dalnelin.triploggr.ui.AddCustomPlaceDialogFragment;
import de.dalnelin.triploggr.ui.ChangeNameDialogFragment;
import de.dalnelin.triploggr.ui.DeleteDialogFragment;
import de.dalnelin.triploggr.ui.FloatingActionButton;
import de.dalnelin.triploggr.ui.SlidingTabLayout;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Besides its own screen, this activity receives the results of the rename, delete and
 * add-custom-place dialogs and the map-ready callback, so those flows end in the callback methods
 * below.
 */
public class MapActivity extends ActionBarActivity implements
        ChangeNameDialogFragment.NoticeDialogListener, DeleteDialogFragment.NoticeDialogListener,
        AddCustomPlaceDialogFragment.NoticeDialogListener, OnMapReadyCallback {

    static final String LOG_TAG = "SlidingTabsBasicFragment";

    protected ApplicationData app;
    private GoogleMap map;
    private DialogFragment changeDialog;
    private Toolbar toolbar;
    private LocationManager locationManager;
    private LocationListener locationListener;

    private Marker positionMarker;
    private Marker customMarker;

    private Trip currentTrip;

    private LatLng myLocation;

    /**
     * Raw list from the tab layout whose elements setTabListeners casts to
     * SlidingTabLayout.TabClickListenerCollection; it is fetched once in onCreate.
     */
    private List registeredListeners;

    /**
     * Marker titles used by the marker click listener to tell the position marker and the
     * long-press marker apart from place markers, which get no title.
     */
    final String CURRENT_LOCATION_TAG = "currentLocation";
    final String CUSTOM_LOCATION_TAG = "customLocation";
    final String ALL_LOCATIONS_TAG = "allLocations";

    private TextView textView_currentTrip;

    private DateFormat dateFormat;

    /**
     * Place index in the trip's places list mapped to that place's marker; the same integer is
     * used as the tab index when a marker is clicked.
     */
    private HashMap<Integer, Marker> markerMap = new HashMap<>();
    /**
     * Markers whose info window has already asked for the place picture with a refresh callback;
     * later redraws load the picture without a callback so showing the window does not retrigger
     * itself.
     */
    private ArrayList<Marker> clickedMarkers = new ArrayList<>();

    private CardView showAllButton;

    private SlidingTabLayout tabLayout;
    private SupportMapFragment mapFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the layout
        setContentView(R.layout.activity_map);

        // Uses the device's short date format, so place dates in info windows follow the user's
        // locale settings.
        dateFormat = android.text.format.DateFormat.getDateFormat(this);

        // Get application's instance data
        app = (ApplicationData) getApplication();
        // Get current trip from the application instance data
        currentTrip = app.getCurrentSelectedTrip();

        showAllButton = (CardView) findViewById(R.id.btn_showAll);
        textView_currentTrip= (TextView) findViewById(R.id.textView_currentTrip);

        //Setup toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar_map);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The back arrow starts MainActivity with the no-animation flag instead of finishing this
        // activity.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MapActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

        //GPS check
        if (!isGpsEnabled(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.enable_gps)
                    .setTitle(R.string.gps_disabled);

            // "Enable" button
            builder.setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            // "Cancel" button
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            AlertDialog gpsDialog = builder.create();
            gpsDialog.show();
        }

        // Without a selected trip MainActivity is started and this screen closes before the rest of
        // the setup runs.
        if (currentTrip!=null)
            textView_currentTrip.setText(currentTrip.getTripName());
        else
        {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
            return;
        }
        // new dialog instance for changing trip name
        changeDialog = new ChangeNameDialogFragment();

        //Setup tab bar
        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        // Add existing places as tabs
        tabLayout.setTripData(app.getCurrentSelectedTrip());
        // Must be read after setTripData, which builds the tabs and their listener collections.
        registeredListeners =  tabLayout.getRegisteredCollections();

        //Setup map
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Work that needs the map waits for onMapReady; map stays null until then.
        mapFragment.getMapAsync(this);

        //Setup "currently where am I?"-fab
        FloatingActionButton fab_currentPlace = new FloatingActionButton.Builder(this)
                .withDrawable(getResources().getDrawable(R.drawable.find_location_blue))
                .withButtonColor(getResources().getColor(R.color.white))
                .withGravity(Gravity.BOTTOM | Gravity.RIGHT)
                .withMargins(0, 0, 16, 16)
                .create();

        fab_currentPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findCurrentPosition();
            }
        });
        //Setup listeners for the tabs
        setTabListeners();
    }


    /**
     * Reads the system location mode and counts only high-accuracy and sensors-only modes as GPS
     * enabled. If the setting is missing, locationMode stays 0 and the method returns false;
     * battery-saving (network-only) mode also returns false.
     */
    public static boolean isGpsEnabled(Context context) {
        int locationMode = 0;

        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        switch (locationMode) {
            case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
            case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                return true;
        }
        return false;
    }

    @Override //after a map is initialized
    public void onMapReady(GoogleMap gMap) {
        // Takes the map from the fragment rather than the gMap argument; both refer to the map
        // this callback announced.
        map = mapFragment.getMap();

        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);

        //Initiate a location manager
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        //Activate the listeners
        setMarkerClickListener();
        // Listeners are set before markers are added, so clicks on newly built markers are handled
        // right away.
        setInfoWindowClickListener();

        //Add existing places regarding the trip
        buildExistingPlaces();
        // Camera moves wait for the map to be loaded, since framing bounds needs a laid-out map
        // view.
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            //Move to the trip's places, or to the current position if the trip has none
            public void onMapLoaded() {
                // More than one place frames all markers, exactly one centers on it, none looks up
                // the device location.
                if(currentTrip.getPlacesList().size() > 1)
                {
                    showAllPlaces();
                }else if(currentTrip.getPlacesList().size()>0){
                    moveToPlace(currentTrip.getPlacesList().get(0));
                }else
                {
                    findCurrentPosition();
                }
                // Long-press handling starts only after the first load; each long press replaces
                // the previous custom marker, so at most one exists.
                map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                    @Override
                    public void onMapLongClick(LatLng latLng) {
                        //Place a position marker at the chosen position and change the behaviour of the info window adapter to display a custom message
                        if(customMarker != null)
                            customMarker.remove();
                        customMarker = map.addMarker(new MarkerOptions().position(latLng).title(CUSTOM_LOCATION_TAG));
                        // The adapter is swapped before showInfoWindow so the window uses the
                        // add-this-place label.
                        setCustomPositionInfoWindowAdapter();
                        customMarker.showInfoWindow();
                    }
                });
            }
        });
    }

    /**
     * Each collection gets a new listener that centers the map on the Place stored as the clicked
     * tab's tag.
     */
    public void setTabListeners(){
        for(Object o : registeredListeners)
        {
            SlidingTabLayout.TabClickListenerCollection c = (SlidingTabLayout.TabClickListenerCollection) o;
            c.registerListener(new View.OnClickListener() {
                @Override
                public void onClick(View tab) {
                    moveToTabLocation(tab);
                }
            });
        }
    }

    /**
     * Asks both the network and the GPS provider for one fix each with the same listener, so the
     * marker may update twice: first from the quicker provider, then from the other.
     */
    public void findCurrentPosition()
    {
        //Notify user
        Toast.makeText(MapActivity.this, getString(R.string.locate), Toast.LENGTH_LONG).show();
        if(customMarker != null)
            customMarker.remove();
        // A request still waiting from an earlier press is dropped; this one replaces it.
        if(locationListener != null)
            locationManager.removeUpdates(locationListener);
        // If location has changed:
        locationListener = new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
            @Override
            public void onProviderEnabled(String provider) {
            }
            @Override
            public void onProviderDisabled(String provider) {
            }
            @Override
            public void onLocationChanged(Location location) {
                myLocation = new LatLng(location.getLatitude(),location.getLongitude());
                // When the tab layout has at most two child views, the camera follows the fix;
                // otherwise only the position marker is moved, leaving the camera where it is.
                if(tabLayout.getChildCount() <= 2)
                {
                    moveToCurrentPosition(true);
                }else {
                    moveToCurrentPosition(false);
                }
            }
        };
        locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
    }

    /**
     * Requires myLocation to be set; the position marker is created on the first call and only
     * moved on later calls, so at most one exists.
     */
    public void moveToCurrentPosition(Boolean moveToPosition)
    {
        // Animate the map to the user's current location
        if(moveToPosition) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(myLocation)  // Sets the center of the map to location user
                    .zoom(17)                   // Sets the zoom
                    .bearing(90)                // Sets the orientation of the camera to east
                    .tilt(30)                   // Sets the tilt of the camera to 30 degrees
                    .build();                   // Creates a CameraPosition from the builder
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
        // Set the position marker to my current position
        if(positionMarker==null) {
            positionMarker = map.addMarker(new MarkerOptions().position(myLocation).title(CURRENT_LOCATION_TAG));
        }else {
            positionMarker.setPosition(myLocation);
        }

        //Deselect all tabs and show the info window of the new marker
        tabLayout.deselectTabs();
        // The position adapter is set before showInfoWindow, otherwise the window would render
        // with whichever adapter was last installed.
        setCurrentPositionInfoWindowAdapter();
        positionMarker.showInfoWindow();

    }

    public void moveToTabLocation(View tab){
        Place taggedPlace = (Place) tab.getTag();
        moveToPlace(taggedPlace);
    }

    /**
     * Returning null from getInfoWindow keeps the default frame, and getInfoContents supplies the
     * inner view: here the layout's label unchanged.
     */
    public void setCurrentPositionInfoWindowAdapter() {
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View v = getLayoutInflater().inflate(R.layout.layout_info_window, null);
                //Do nothing, just show the label
                return v;
            }
        });
    }

    /**
     * Same layout as the position window, but the label reads "add this place" so tapping the
     * window leads to adding the custom point.
     */
    public void setCustomPositionInfoWindowAdapter() {
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View v = getLayoutInflater().inflate(R.layout.layout_info_window, null);
                //change text to custom title
                TextView label = (TextView)v.findViewById(R.id.textView_youAreHere);
                label.setText(getString(R.string.add_this_place));
                return v;
            }
        });
    }

    /**
     * Installs a map-wide adapter that renders every info window with this place's data, so it
     * must be set again whenever a different place marker is about to show its window.
     */
    public void setPlaceInfoWindowAdapter(final Place place) {

        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(final Marker marker) {
                View v = getLayoutInflater().inflate(R.layout.layout_info_window_current_place, null);
                TextView tvPlaceName = (TextView)v.findViewById(R.id.textView_placeName);
                TextView tvBeenThereDate = (TextView)v.findViewById(R.id.textView_dateBeenHere);
                TextView tvNumImages = (TextView)v.findViewById(R.id.textView_numSavedPictures);
                ImageView ivInfoPicture = (ImageView)v.findViewById(R.id.imageView_infoPicture);

                //Set the placeholder image
                double random = (Math.random() * (3 - 1)) + 1;
                int rand = (int) random;
                int drawable;

                switch (rand)
                {
                    case 1:
                        drawable = R.drawable.berg_square;
                        break;
                    case 2:
                        drawable = R.drawable.wueste_square;
                        break;
                    default:
                        drawable = R.drawable.wueste_square;
                        break;
                }

                //Find a picture from external storage to display in info window
                if(place.getAttachedImages().size()>0){
                    // The first time a marker shows its window, the first attached image loads
                    // with InfoWindowRefresher. Re-showing calls getInfoContents again, and since
                    // the marker is now listed, this time the load runs without a callback and the
                    // refresh does not repeat.
                    if(!clickedMarkers.contains(marker))
                    {
                        clickedMarkers.add(marker);
                        Picasso.with(MapActivity.this)
                                .load(new File(place.getAttachedImages().get(0)))
                                .placeholder(drawable)
                                .centerCrop()
                                .resize(200, 200)
                                .into(ivInfoPicture, new InfoWindowRefresher(marker)); //After image has been loaded, refresh the info window to display new image instantly
                    }else {
                        Picasso.with(MapActivity.this)
                                .load(new File(place.getAttachedImages().get(0)))
                                .placeholder(drawable)
                                .centerCrop()
                                .resize(200, 200)
                                .into(ivInfoPicture);
                    }

                }else {
                    // A place without pictures always shows the randomly chosen placeholder.
                    Picasso.with(MapActivity.this)
                            .load(drawable)
                            .placeholder(drawable)
                            .centerCrop()
                            .resize(200, 200)
                            .into(ivInfoPicture);
                }

                tvPlaceName.setText(place.getLocationName());
                tvBeenThereDate.setText(dateFormat.format(place.getDate()));
                // The count is the size of the attached image list plus the localized word for
                // pictures, for example "3 Pictures".
                tvNumImages.setText(place.getAttachedImages().size() + " "+getString(R.string.pictures));
                return v;
            }
        });
    }

    /*
    *   Click on an info window
    */
    public void setInfoWindowClickListener() {
        // Tapping the position window adds a place at myLocation. Tapping the custom window
        // geocodes its point and then opens the add-custom-place dialog. Tapping a place window
        // selects that place and opens PlaceActivity.
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
        {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if(marker.equals(positionMarker)) {
                    addNewPlace(null, null, null);
                    positionMarker.hideInfoWindow();
                }else if(marker.equals(customMarker)){
                    //onDialoguePositiveClick will be handled from dialog fragment
                    GetOnlyLocationNameTask getLocationName = new GetOnlyLocationNameTask(MapActivity.this ,new LatLng(marker.getPosition().latitude, marker.getPosition().longitude));
                    getLocationName.execute();
                }else if(markerMap.containsValue(marker)) {
                    // containsValue was checked above, so a key is found and the unboxing cast
                    // gets a value.
                    int pos = (int) getKeyFromValue(markerMap, marker);
                    app.setCurrentSelectedPlacePosition(pos);
                    // The selected place is read from the trip list by the selected trip position
                    // and the marker's key, so the key must still match the place's index.
                    app.setCurrentSelectedPlace(app.getTripList().get(app.getCurrentSelectedTripPosition()).getPlacesList().get(pos));
                    Intent intent = new Intent(MapActivity.this, PlaceActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            }
        });
    }

    public void setMarkerClickListener() {
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
        {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning false keeps the map's default behaviour of centering on the marker and
                // showing its window, so the adapter chosen here is the one that renders it.
                ArrayList<Place> list = app.getTripList().get(app.getCurrentSelectedTripPosition()).getPlacesList();
                if (markerMap.containsValue(marker)) {
                    int key = (int)getKeyFromValue(markerMap, marker);
                    // For place markers the tab, adapter and scroll position all follow the
                    // marker's key, used as the index into the places list.
                    tabLayout.selectTab(key);
                    setPlaceInfoWindowAdapter(list.get(key));
                    tabLayout.scrollToTab(key);
                }else if(marker.getTitle().equals(CURRENT_LOCATION_TAG)){
                    setCurrentPositionInfoWindowAdapter();
                }else if(marker.getTitle().equals(CUSTOM_LOCATION_TAG)){
                    setCustomPositionInfoWindowAdapter();
                }
                return false;
            }
        });
    }

    /**
     * Adds an azure marker for every place, with the list index as its markerMap key. The show-all
     * button is visible only with two or more places. The adapter is set per place, so after the
     * loop it shows the last place. Any exception sends the user to MainActivity.
     */
    public void buildExistingPlaces() {
        try {
            ArrayList<Place> list = app.getTripList().get(app.getCurrentSelectedTripPosition()).getPlacesList();
            int length = list.size();
            if (length >= 2) {
                showAllButton.setVisibility(View.VISIBLE);
            }else {
                showAllButton.setVisibility(View.INVISIBLE);
            }
            for (int i = 0; i < length; i++) {
                Place currentPlace = list.get(i);
                LatLng position = new LatLng(currentPlace.getLatitude(), currentPlace.getLongitude());
                Marker marker = map.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
                marker.setPosition(position);
                markerMap.put(i, marker);
                //Set the info window adapter to show this place's data
                setPlaceInfoWindowAdapter(currentPlace);
            }
        }catch (Exception e)
        {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    /**
     * Returning from PlaceActivity or elsewhere rebuilds the tabs, drops the custom marker and
     * hides all place windows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //Update the tabs from the trip data and remove markers of deleted places
        tabLayout.setTripData(app.getCurrentSelectedTrip());
        setTabListeners();
        if(customMarker!=null)
            customMarker.remove();
        // Rebuilding the place markers drops those of deleted places and hides their windows;
        // before onMapReady there are none.
        if(map != null)
            rebuildPlaceMarkers();
    }

    /**
     * Drops a location request that is still waiting for its fix.
     */
    @Override
    protected void onDestroy() {
        if(locationListener != null)
            locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    /**
     * Replaces the place markers with one per place of the trip, keyed by its index.
     */
    public void rebuildPlaceMarkers() {
        for(Marker m : markerMap.values())
        {
            m.remove();
        }
        markerMap.clear();
        buildExistingPlaces();
    }

    /**
     * Zooms to 17 with the same bearing and tilt as the current-position view, then shows the
     * window of every marker whose position equals the place's coordinates.
     */
    public void moveToPlace(Place place) {
        //Center the camera on the place's coordinates
        LatLng position = new LatLng(place.getLatitude(), place.getLongitude());
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(position)           // Sets the center of the map to the place
                .zoom(17)                   // Sets the zoom
                .bearing(90)                // Sets the orientation of the camera to east
                .tilt(30)                   // Sets the tilt of the camera to 30 degrees
                .build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        setPlaceInfoWindowAdapter(place);
        for(Marker m : markerMap.values())
        {
            if(m.getPosition().equals(new LatLng(place.getLatitude(), place.getLongitude())))
            {
                m.showInfoWindow();
            }
        }
    }

    /**
     * Builds the smallest bounds around every marker in markerMap, with 200 px padding at the
     * edges. The camera is moved at once, then the same update is animated.
     */
    public void showAllPlaces(){
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for(Marker m : markerMap.values()){
            builder.include(m.getPosition());
        }
        LatLngBounds bounds = builder.build();
        int padding = 200; //Padding in pixels
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        map.moveCamera(cu);
        map.animateCamera(cu);
    }

    /**
     * A null latlng means "here": the place is built at myLocation with the current date and a
     * geocoded name. Otherwise the given position, date and name are used and geocoding is
     * skipped.
     */
    public void addNewPlace(LatLng latlng, Date date, String placeName){
        if(latlng == null) {
            //Do geocoding in background to get place name, then start new place activity
            GetLocationNameTask geolocation = new GetLocationNameTask(this, new LatLng(myLocation.latitude, myLocation.longitude), null, null);
            geolocation.execute();
        }else {
            GetLocationNameTask geolocation = new GetLocationNameTask(this, latlng, date, placeName);
            geolocation.execute();
        }
    }

    /*
    * Tries to get the name of a location with reverse geocoding
     */
    public String getLocationName(double latitude, double longitude) {
        // Fallback name kept when geocoding fails or no address has a locality.
        String cityName = "New Place";
        Geocoder gcd = new Geocoder(this.getBaseContext(), Locale.getDefault());
        try {
            // Requests up to 10 addresses and keeps the locality of the last one with a non-empty
            // locality. Geocoder blocks on a network lookup, which is why callers run it in
            // doInBackground.
            List<Address> addresses = gcd.getFromLocation(latitude, longitude,
                    10);
            for (Address adrs : addresses) {
                if (adrs != null) {
                    String city = adrs.getLocality();
                    if (city != null && !city.equals("")) {
                        cityName = city;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cityName;
    }

    /**
     * Linear scan that returns the first key whose value equals the given one, or null when none
     * does; the cost grows with the map's size.
     */
    public static Object getKeyFromValue(Map hm, Object value) {
        Object key = null;

        for (Iterator it = hm.keySet().iterator(); it.hasNext();) {
            Object o = it.next();
            if (hm.get(o).equals(value)) {
                key = o;
                break;
            }
        }

        return key;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.map_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_list) {
            //Start list activity
            Intent returnIntent = new Intent(this,
                    TripActivity.class);
            startActivity(returnIntent);
            return true;
        }if(item.getItemId() == R.id.action_edit_name){
            Bundle args = new Bundle();
            // The dialog is prefilled with the name currently shown in the toolbar;
            // onRenameDialogPositiveClick receives the result.
            args.putString("current_name",textView_currentTrip.getText().toString());
            changeDialog.setArguments(args);
            changeDialog.show(getFragmentManager(), "change");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onButtonShowAllClick(View v){
        tabLayout.deselectTabs();
        for(Marker m : markerMap.values()){
            m.hideInfoWindow();
        }
        showAllPlaces();
    }

    /**
     * Updates the label and the trip object, then saves all trip data so the new name persists.
     */
    @Override
    public void onRenameDialogPositiveClick(String name, int index) {
        textView_currentTrip.setText(name);
        currentTrip.setTripName(name);
        app.saveTripData(this);
    }

    /*
    * Interface implementations
     */

    @Override
    public void onAddCustomPlaceDialogPositiveClick(LatLng position, String name, int year, int month, int day, int hour, int minute){
        //Create date with the user input
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, so month must already be 0 to 11; seconds and
        // milliseconds stay as they were when getInstance was called.
        cal.set(year, month,day,hour,minute);
        Date date = cal.getTime();
        // Passing a non-null position makes addNewPlace use the given name and date instead of
        // geocoding.
        addNewPlace(position,date,name);
        app.saveTripData(this);
    }

    @Override
    public void onDeleteDialogPositiveClick(DialogFragment dialog) {
        // The dialog carries the place's list index under "index"; removing it and rebuilding the
        // tabs keeps the tabs in step with the list.
        int itemPosition = dialog.getArguments().getInt("index");
        Trip currentTrip = app.getCurrentSelectedTrip();
        currentTrip.removePlace(itemPosition);
        tabLayout.setTripData(currentTrip);
        rebuildPlaceMarkers();
        app.saveTripData(this);
    }

    /**
     * Resolves a place name off the UI thread, then on the UI thread builds the Place, inserts it
     * into the selected trip, saves and opens PlaceActivity. A progress dialog covers the whole
     * geocoding step.
     */
    class GetLocationNameTask extends AsyncTask<Void, Void, String>
    {
        ProgressDialog progressDialog;
        private Date date;
        private Context mapActivityContext;
        private LatLng location;
        private String placeName;

        public GetLocationNameTask(Context context, LatLng loc, Date date, String placeName)
        {
            this.date = date;
            mapActivityContext = context;
            location=loc;
            this.placeName = placeName;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog = ProgressDialog.show(mapActivityContext, getString(R.string.wait), getString(R.string.geocoding), true);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Do geocoding in background to get place name
            if(placeName == null) {
              // Only a null placeName triggers reverse geocoding; a name given in the constructor
              // is returned as is.
              return getLocationName(location.latitude,location.longitude);
            }else{
              return placeName;
            }
        }

        @Override
        protected void onPostExecute(String name){
            progressDialog.dismiss();
            placeName = name;
            // The toast tells the user whether a real locality was found or the stored fallback
            // name is in use.
            if (placeName.equals(getString(R.string.new_place))) {
                Toast.makeText(mapActivityContext, getString(R.string.no_name_found), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mapActivityContext, getString(R.string.welcome)+" " + placeName, Toast.LENGTH_SHORT).show();
            }

            Place newPlace;
            if(date==null) {
                // The Place constructor takes longitude before latitude, matching the argument
                // order here.
                newPlace = new Place(placeName, location.longitude, location.latitude);
            }else{
                newPlace = new Place(placeName, location.longitude, location.latitude, date);
            }

            final Trip tempTrip = app.getTripList().get(app.getCurrentSelectedTripPosition());

            if(tempTrip.getPlacesList() == null)
            {
                tempTrip.setPlacesList(new ArrayList<Place>());
            }
            //Insert the place in chronological order if a date is given
            if(date != null){
                for(int i = 0; i< tempTrip.getPlacesList().size(); i++)
                {
                    Date currentPlaceDate = tempTrip.getPlacesList().get(i).getDate();
                    if(date.compareTo(currentPlaceDate) <=0)
                    {
                        tempTrip.addPlace(newPlace, i);
                        break;
                    }else {
                        if(i == tempTrip.getPlacesList().size()-1)
                        {
                            tempTrip.addPlace(newPlace);
                            break;
                        }
                    }
                }
                if(tempTrip.getPlacesList().size()==0){
                    tempTrip.addPlace(newPlace);
                }
            }else {
                tempTrip.addPlace(newPlace);
            }
            if(tempTrip.getPlacesList().size()>=2){
                showAllButton.setVisibility(View.VISIBLE);
            }
            app.getTripList().get(app.getCurrentSelectedTripPosition()).setPlacesList(tempTrip.getPlacesList());
            app.saveTripData(mapActivityContext);

            //Re-create the tab bar to setup everything
            tabLayout.setTripData(app.getCurrentSelectedTrip());
            // Selects the new place's tab, wherever its date put it.
            int index = tempTrip.getPlacesList().indexOf(newPlace);
            tabLayout.selectTab(index);
            moveToPlace(newPlace);
            // The markers are rebuilt, so each key stays the index of its place.
            rebuildPlaceMarkers();
            setPlaceInfoWindowAdapter(newPlace);
            // Selection state is set before PlaceActivity starts, since that activity reads the
            // current place from the application data.
            app.setCurrentSelectedPlacePosition(index);
            app.setCurrentSelectedPlace(newPlace);

            //Start Place Activity after this is done
            Intent startPlaceActivity = new Intent(MapActivity.this, PlaceActivity.class);
            startPlaceActivity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(startPlaceActivity);

        }
    }

    /**
     * Geocodes the long-pressed point, then opens the add-custom-place dialog with the name and
     * coordinates under "place_name", "lat" and "lng". The dialog's confirmation arrives in
     * onAddCustomPlaceDialogPositiveClick.
     */
    class GetOnlyLocationNameTask extends AsyncTask<Void, Void, String>
    {
        ProgressDialog progressDialog;
        private Context mapActivityContext;
        private LatLng location;

        public GetOnlyLocationNameTask(Context context, LatLng loc)
        {
            mapActivityContext = context;
            location=loc;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(mapActivityContext, getString(R.string.wait), getString(R.string.geocoding), true);
        }

        @Override
        protected String doInBackground(Void... params) {
            //Do geocoding in background to get place name
            return getLocationName(location.latitude,location.longitude);
        }

        @Override
        protected void onPostExecute(String name){
            //Open custom place dialogue
            DialogFragment customPlaceDialog = new AddCustomPlaceDialogFragment();
            //Pass location name to dialogue fragment as an argument
            Bundle args = new Bundle();
            args.putString("place_name",getLocationName(location.latitude, location.longitude));
            args.putDouble("lat", location.latitude);
            args.putDouble("lng", location.longitude);
            customPlaceDialog.setArguments(args);
            progressDialog.dismiss();
            customPlaceDialog.show(getFragmentManager(), "delete");
        }
    }

    /**
     * Picasso callback that redraws a marker's info window after its image loads. The window is
     * drawn as a snapshot, so it must be shown again to display the new picture. It is hidden
     * first if it is open, then shown again; load errors leave the placeholder.
     */
    private class InfoWindowRefresher implements com.squareup.picasso.Callback {
        private Marker markerToRefresh;

        private InfoWindowRefresher(Marker markerToRefresh) {
            this.markerToRefresh = markerToRefresh;
        }

        @Override
        public void onSuccess() {
            if (markerToRefresh.isInfoWindowShown()) {
                markerToRefresh.hideInfoWindow();
            }
            markerToRefresh.showInfoWindow();
        }

        @Override
        public void onError() {
        }
    }
}
