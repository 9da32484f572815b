/*
 * Robolectric tests of the map screen for a trip. Each test starts from a stored list of three
 * trips, taps one row on the trip list and builds the MapActivity that tap launches. The tests
 * then check tabs, markers, info windows, dialogs and toasts, and the trip data saved afterwards.
 * Small static helpers hold the shared steps: opening, finding the map and tab strip, confirming
 * dialogs and faking a location fix. Other test classes reuse some of them. Every helper that can
 * set off posted work idles the main looper, so assertions see the finished result.
 */
package de.dalnelin.triploggr;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static de.dalnelin.triploggr.MainActivityTest.find;
import static de.dalnelin.triploggr.MainActivityTest.stored;
import static de.dalnelin.triploggr.MainActivityTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Instrumentation;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import de.dalnelin.triploggr.activities.MainActivity;
import de.dalnelin.triploggr.activities.MapActivity;
import de.dalnelin.triploggr.activities.PlaceActivity;
import de.dalnelin.triploggr.activities.TripActivity;
import de.dalnelin.triploggr.ui.AddCustomPlaceDialogFragment;
import de.dalnelin.triploggr.ui.FloatingActionButton;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The map screen: places as tabs and markers, adding places, browsing, menu, deleting.
 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * Shared middle of a place entry with no attached pictures, joined in front of each latitude
     * value below.
     */
    static final String P = "'attachedImageURIs':[],'latitude':";
    /**
     * Stored trip list written with single quotes and turned into JSON by the final replace. Alps
     * is row 0 with two places and Innsbruck carrying two pictures, Berlin is row 1 with none, and
     * Rome is row 2 with one. The tests rely on the list showing trips in this order.
     */
    static final String TRIPS = ("[{'tripName':'Alps','ended':false,'id':'a','tripImageUri':'',"
            + "'startDate':'Jul 1, 2026, 9:00:00 AM','placesList':["
            + "{'locationName':'Innsbruck','date':'Jul 2, 2026, 10:00:00 AM','attachedImageURIs':['/x/1.jpg','/x/2.jpg'],'latitude':47.2683,'longitude':11.3933},"
            + "{'locationName':'Bolzano','date':'Jul 5, 2026, 4:30:00 PM'," + P + "46.4983,'longitude':11.3548}]},"
            + "{'tripName':'Berlin','ended':false,'id':'b','tripImageUri':'','startDate':'Sep 12, 2026, 8:00:00 AM','placesList':[]},"
            + "{'tripName':'Rome','ended':false,'id':'c','tripImageUri':'','startDate':'Oct 1, 2026, 8:00:00 AM','placesList':["
            + "{'locationName':'Rome','date':'Oct 2, 2026, 10:00:00 AM'," + P + "41.9,'longitude':12.5}]}]").replace('\'', '"');
    /**
     * Positions of the two Alps places, used to check markers, the camera target and bounds.
     */
    static final LatLng INNSBRUCK = new LatLng(47.2683, 11.3933), BOLZANO = new LatLng(46.4983, 11.3548);

    @Before
    public void setUp() {
        // Location permissions and high-accuracy mode are set up front, so the GPS-disabled dialog
        // only appears in the test that switches location off.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        locationMode(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // AsyncTask work then runs inline on the calling thread, so its results are in place once
        // the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivityTest.store(TRIPS);
    }

    static void locationMode(int mode) {
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Opens the map for a trip row. The first idle lets the click's activity start be recorded.
     * The second lets work posted while the map activity is set up run before the caller asserts.
     */
    static MapActivity open(int row) {
        Activity main = MainActivityTest.start();
        ListView list = (ListView) main.findViewById(R.id.currentTripList);
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    static GoogleMap map(MapActivity a) {
        // Takes the map straight from the fragment with id map, without waiting for a ready
        // callback.
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    static ViewGroup tabs(MapActivity a) {
        // The first child of the sliding tabs view is the strip that holds one tab view per place.
        return (ViewGroup) ((ViewGroup) a.findViewById(R.id.sliding_tabs)).getChildAt(0);
    }

    static List<Place> places(MapActivity a) {
        // Places of the trip the application currently has selected, which opening a row sets.
        return ((ApplicationData) a.getApplication()).getCurrentSelectedTrip().getPlacesList();
    }

    static Marker titled(GoogleMap map, String title) {
        // Returns the first marker whose title matches, or null when none does. Tests use it for
        // the marker titles currentLocation and customLocation.
        for (Marker m : map.getMarkers()) if (title.equals(m.getTitle())) return m;
        return null;
    }

    static DialogFragment dialog(MapActivity a, String tag) {
        // Dialogs live in the framework fragment manager, not the support one, and are found by
        // their show tag.
        return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Presses the positive button, then idles so the dialog's callback and any posted updates
     * finish.
     */
    static void ok(DialogFragment d) {
        ((AlertDialog) d.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Feeds a network-provider fix stamped with the current time to the shadow location manager,
     * which delivers it to the registered listeners.
     */
    static void fix(MapActivity a, double lat, double lng) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle();
    }

    static String started(Activity a) {
        // Takes the next recorded activity start and returns its class name. Each call consumes
        // one intent, so calls must follow the order of the starts.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mapShowsTripTabsMarkersAndGpsDialog() {
        // Location mode is off before opening, so the map raises the GPS-disabled dialog.
        locationMode(Settings.Secure.LOCATION_MODE_OFF);
        MapActivity a = open(0);
        assertEquals("Alps", text(a.findViewById(android.R.id.content), R.id.textView_currentTrip));
        ViewGroup tabs = tabs(a);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Innsbruck", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Bolzano", ((Place) tabs.getChildAt(1).getTag()).getLocationName());
        List<Marker> markers = map(a).getMarkers();
        assertEquals(2, markers.size());
        assertEquals(INNSBRUCK, markers.get(0).getPosition());
        assertEquals(BOLZANO, markers.get(1).getPosition());
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(gps.isShowing());
        assertEquals("GPS is disabled", shadowOf(gps).getTitle().toString());
        gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog's positive button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        ((ApplicationData) a.getApplication()).setCurrentSelectedTrip(null);
        // With no trip selected, a freshly created map activity finishes itself and starts the
        // trip list instead.
        MapActivity none = Robolectric.buildActivity(MapActivity.class).create().get();
        assertTrue(none.isFinishing());
        assertEquals(MainActivity.class.getName(), started(none));
    }

    @Test
    public void locateAddsPlaceWhereIAm() {
        MapActivity a = open(0);
        find(a.findViewById(android.R.id.content), FloatingActionButton.class).performClick();
        assertEquals("Locating you…", ShadowToast.getTextOfLatestToast());
        // A fix at 48.1, 11.6 answers the locate request the button started.
        fix(a, 48.1, 11.6);
        GoogleMap map = map(a);
        Marker here = titled(map, "currentLocation");
        assertEquals("You are here. Tap to add this place.", text(here.getInfoWindow(), R.id.textView_youAreHere));
        // Tapping the here-marker's window adds a place at that fix. When no name is found, the
        // place is named New Place and a toast says so.
        map.clickInfoWindow(here);
        idle();
        assertEquals("No name found for this place", ShadowToast.getTextOfLatestToast());
        Place added = places(a).get(2);
        assertEquals("New Place", added.getLocationName());
        assertEquals(3, tabs(a).getChildCount());
        // The marker for the new place is the last one added, at the fixed position.
        assertEquals(new LatLng(48.1, 11.6), map.getMarkers().get(map.getMarkers().size() - 1).getPosition());
        assertEquals(4, map.getMarkers().size());
        assertTrue(stored().contains("New Place"));
        assertEquals(PlaceActivity.class.getName(), started(a));
    }

    @Test
    public void longPressAddsChosenPlaceInDateOrder() {
        MapActivity a = open(0);
        GoogleMap map = map(a);
        map.longClick(new LatLng(47.0, 11.5));
        Marker custom = titled(map, "customLocation");
        assertEquals("Add this place", text(custom.getInfoWindow(), R.id.textView_youAreHere));
        map.clickInfoWindow(custom);
        idle();
        DialogFragment d = dialog(a, "delete");
        assertTrue(d instanceof AddCustomPlaceDialogFragment);
        assertEquals("New Place", d.getArguments().getString("place_name"));
        assertEquals(47.0, d.getArguments().getDouble("lat"), 0);
        assertEquals(11.5, d.getArguments().getDouble("lng"), 0);
        View form = d.getDialog().getWindow().getDecorView();
        find(form, EditText.class).setText("Brenner");
        // The month is zero-based, so 6 is July and the place is dated July 3. That falls between
        // Innsbruck on July 2 and Bolzano on July 5, so Brenner becomes index 1.
        find(form, DatePicker.class).updateDate(2026, 6, 3);
        find(form, TimePicker.class).setHour(12);
        ok(d);
        assertEquals("Brenner", places(a).get(1).getLocationName());
        assertEquals("Brenner", ((TextView) tabs(a).getChildAt(1)).getText().toString());
        assertTrue(tabs(a).getChildAt(1).isSelected());
        // Bolzano has moved from tab 1 to tab 2, so clicking its marker must select tab 2.
        for (Marker m : map.getMarkers()) if (BOLZANO.equals(m.getPosition())) map.clickMarker(m);
        assertTrue(tabs(a).getChildAt(2).isSelected());
        assertTrue(stored().contains("Brenner"));
        assertEquals(PlaceActivity.class.getName(), started(a));
    }

    @Test
    public void tabsMarkersAndWindowsBrowseThePlaces() {
        MapActivity a = open(0);
        GoogleMap map = map(a);
        ViewGroup tabs = tabs(a);
        Marker innsbruck = map.getMarkers().get(0);
        // Selecting a tab centres the camera on that place and opens its marker's info window.
        tabs.getChildAt(1).performClick();
        assertEquals(BOLZANO, map.getCameraPosition().target);
        assertEquals("Bolzano", text(map.getMarkers().get(1).getInfoWindow(), R.id.textView_placeName));
        // Clicking a marker selects the matching tab and deselects the others.
        map.clickMarker(innsbruck);
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(tabs.getChildAt(1).isSelected());
        // Tapping an open window makes that place the current one and opens the place screen.
        map.clickInfoWindow(innsbruck);
        assertEquals(PlaceActivity.class.getName(), started(a));
        assertEquals("Innsbruck", ((ApplicationData) a.getApplication()).getCurrentSelectedPlace().getLocationName());
        // Show all fits the camera to every place. Bolzano is both further south and further west
        // (46.4983, 11.3548 against 47.2683, 11.3933), so it is the southwest corner. It also
        // closes the open window and clears the tab selection.
        a.findViewById(R.id.btn_showAll).performClick();
        assertEquals(BOLZANO, map.getCameraBounds().southwest);
        assertEquals(INNSBRUCK, map.getCameraBounds().northeast);
        assertNull(innsbruck.getInfoWindow());
        assertFalse(tabs.getChildAt(0).isSelected());
    }

    @Test
    public void menuRenamesTripAndOpensPlaceList() {
        MapActivity a = open(0);
        shadowOf(a).clickMenuItem(R.id.action_edit_name);
        idle();
        // The rename dialog is shown under the tag change and starts filled with the current trip
        // name.
        DialogFragment d = dialog(a, "change");
        EditText name = find(d.getDialog().getWindow().getDecorView(), EditText.class);
        assertEquals("Alps", name.getText().toString());
        name.setText("Tyrol");
        ok(d);
        assertEquals("Tyrol", text(a.findViewById(android.R.id.content), R.id.textView_currentTrip));
        // The quotes match Tyrol as a whole JSON string value in the stored data.
        assertTrue(stored().contains("\"Tyrol\""));
        shadowOf(a).clickMenuItem(R.id.action_list);
        assertEquals(TripActivity.class.getName(), started(a));
    }

    @Test
    public void longPressOnTabDeletesPlace() {
        MapActivity a = open(0);
        // A long click on a tab asks before deleting that place.
        tabs(a).getChildAt(1).performLongClick();
        idle();
        DialogFragment d = dialog(a, "delete");
        assertEquals("Do you really want to delete this place?", d.getArguments().getString("deleteMessage"));
        ok(d);
        assertEquals(1, tabs(a).getChildCount());
        assertEquals("Innsbruck", ((Place) tabs(a).getChildAt(0).getTag()).getLocationName());
        assertEquals(1, map(a).getMarkers().size());
        assertEquals(INNSBRUCK, map(a).getMarkers().get(0).getPosition());
        assertFalse(stored().contains("Bolzano"));
    }

    @Test
    public void placeDeletedOnTheTripScreenLeavesTheMapOnReturn() {
        MapActivity a = open(0);
        shadowOf(a).clickMenuItem(R.id.action_list);
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(a);
        TripActivity trip = TripAndPlaceTest.next(a, TripActivity.class);
        TripAndPlaceTest.longPress(TripAndPlaceTest.list(trip, R.id.listView_placesList), 0);
        TripAndPlaceTest.confirm(trip, "delete", null);
        in.callActivityOnResume(a);
        GoogleMap map = map(a);
        assertEquals(1, map.getMarkers().size());
        map.clickMarker(map.getMarkers().get(0));
        assertTrue(tabs(a).getChildAt(0).isSelected());
        assertEquals("Bolzano", text(map.getMarkers().get(0).getInfoWindow(), R.id.textView_placeName));
    }

    @Test
    public void customPlaceGoesInDateOrder() {
        MapActivity a = open(0);
        // These calls skip the dialog and pass the month zero-based, so the dates are July 1, 9
        // and 3. Each place goes in date order among Innsbruck on July 2 and Bolzano on July 5,
        // whatever order the calls come in.
        a.onAddCustomPlaceDialogPositiveClick(new LatLng(47, 11), "Early", 2026, 6, 1, 12, 0);
        a.onAddCustomPlaceDialogPositiveClick(new LatLng(47, 11), "Late", 2026, 6, 9, 12, 0);
        a.onAddCustomPlaceDialogPositiveClick(new LatLng(47, 11), "Mid", 2026, 6, 3, 12, 0);
        idle();
        StringBuilder order = new StringBuilder();
        for (Place p : places(a)) order.append(p.getLocationName()).append(' ');
        assertEquals("Early Innsbruck Mid Bolzano Late ", order.toString());
        // Berlin has no places, so a place added to it becomes the only entry.
        MapActivity empty = open(1);
        empty.onAddCustomPlaceDialogPositiveClick(new LatLng(52, 13), "Only", 2026, 8, 12, 12, 0);
        idle();
        assertEquals("Only", places(empty).get(0).getLocationName());
        assertEquals(1, places(empty).size());
    }

    @Test
    public void cameraAfterLoadingShowsThePlacesOrLocates() {
        // With two places, the camera fits bounds around both.
        LatLngBounds all = map(open(0)).getCameraBounds();
        assertEquals(BOLZANO, all.southwest);
        assertEquals(INNSBRUCK, all.northeast);
        GoogleMap one = map(open(2));
        assertEquals(new LatLng(41.9, 12.5), one.getCameraPosition().target);
        // With a single place, the camera centres on it at zoom 17.
        assertEquals(17, one.getCameraPosition().zoom, 0);
        MapActivity none = open(1);
        // With no places, the map starts locating, and the first fix becomes the camera target.
        assertEquals("Locating you…", ShadowToast.getTextOfLatestToast());
        fix(none, 52.52, 13.4);
        assertEquals(new LatLng(52.52, 13.4), map(none).getCameraPosition().target);
    }

    @Test
    public void placeWindowShowsNameDateAndPictureCount() {
        MapActivity a = open(0);
        GoogleMap map = map(a);
        java.text.DateFormat format = android.text.format.DateFormat.getDateFormat(a);
        // Markers are clicked from last to first, so each click opens a different window than the
        // one before.
        for (int i = 1; i >= 0; i--) {
            Marker m = map.getMarkers().get(i);
            map.clickMarker(m);
            Place p = places(a).get(i);
            assertEquals(p.getLocationName(), text(m.getInfoWindow(), R.id.textView_placeName));
            // The date is expected in the device's short date format.
            assertEquals(format.format(p.getDate()), text(m.getInfoWindow(), R.id.textView_dateBeenHere));
            // Innsbruck stores two picture paths and Bolzano none.
            assertEquals((i == 0 ? 2 : 0) + " Pictures", text(m.getInfoWindow(), R.id.textView_numSavedPictures));
            assertNotNull(((ImageView) m.getInfoWindow().findViewById(R.id.imageView_infoPicture)).getDrawable());
        }
    }
}
