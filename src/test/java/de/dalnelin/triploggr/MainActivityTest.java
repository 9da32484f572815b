/*
 * Each test seeds the trip JSON in the shared preferences the app reads, starts MainActivity
 * through its launch intent, and drives the list, the floating button and the dialogs directly. It
 * then runs the main looper so pending fragment transactions and posted work finish before
 * asserting. Restarting clears only the application's in-memory list, so any assertion after a
 * restart shows what was actually saved. The example data file holds two trips.
 */
package de.dalnelin.triploggr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.dalnelin.triploggr.activities.MainActivity;
import de.dalnelin.triploggr.activities.MapActivity;
import de.dalnelin.triploggr.ui.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The trip list: start, add, open, rename, delete, and what survives a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup runs create, start, post-create, resume and visible, so the list has been filled when
     * this returns.
     */
    static MainActivity start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** A new process: the app's memory is empty, the preferences stay. */
    static MainActivity restart() {
        ((ApplicationData) RuntimeEnvironment.getApplication()).setTripList(new ArrayList<Trip>());
        return start();
    }

    /**
     * commit writes before it returns, so a start right after it reads the new value.
     */
    static void store(String json) {
        RuntimeEnvironment.getApplication().getSharedPreferences("trip data", Context.MODE_PRIVATE)
                .edit().putString("tripObjects", json).commit();
    }

    static String stored() {
        // Returns null when nothing has been stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("trip data", Context.MODE_PRIVATE)
                .getString("tripObjects", null);
    }

    static void storeExample() throws Exception {
        // The path is relative to the working directory of the test run.
        store(new String(Files.readAllBytes(Paths.get("example/trips.json")), "UTF-8"));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.currentTripList);
    }

    static AlertDialog dialog(MainActivity activity, String tag) {
        // show commits its transaction later, so the looper runs first; otherwise
        // findFragmentByTag could return null.
        ShadowLooper.idleMainLooper();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return (AlertDialog) fragment.getDialog();
    }

    static void press(AlertDialog dialog, int button) {
        // Idling after the click lets any dialog the handler opens be committed before the next
        // lookup.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void longPress(MainActivity activity, int position) {
        ListView list = list(activity);
        // Calls the long-click listener directly, without touch events; the row must already be
        // laid out, since getChildAt returns null otherwise.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
    }

    /**
     * The two example trips give two rows, the introduction is hidden, and the ad container holds
     * a view once trips exist.
     */
    @Test
    public void startShowsStoredTrips() throws Exception {
        storeExample();
        MainActivity activity = start();
        View row = list(activity).getChildAt(0);
        assertEquals(2, list(activity).getChildCount());
        assertEquals("Alps 2026", text(row, R.id.textView_tripName));
        assertEquals("Visited 2 places", text(row, R.id.textView_tripPlaces));
        assertEquals(View.GONE, activity.findViewById(R.id.overview_introduction_layout).getVisibility());
        assertNotNull(((ViewGroup) activity.findViewById(R.id.adLayout)).getChildAt(0));
    }

    /**
     * A fresh preference store and text that is not JSON both end with an empty list, the
     * introduction shown and no ad view added.
     */
    @Test
    public void freshInstallOrUnreadableDataShowsTheIntroduction() {
        assertEquals(View.VISIBLE, start().findViewById(R.id.overview_introduction_layout).getVisibility());
        store("not json");
        MainActivity activity = start();
        assertEquals(0, list(activity).getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overview_introduction_layout).getVisibility());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adLayout)).getChildCount());
    }

    /**
     * Searches depth-first with children in order; the first match wins, and null means none was
     * found, so a caller that dereferences the result fails.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void tapAddButton(MainActivity activity) {
        // The button has no id in the layout, so it is found by its type under the content view.
        find(activity.findViewById(android.R.id.content), FloatingActionButton.class).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A single tap adds a trip named My Trip, creates its folder, makes it the selected trip,
     * opens the map and saves it; the restart proves the save by reading one row back.
     */
    @Test
    public void addButtonAddsSavesAndOpensTheTrip() {
        MainActivity activity = start();
        tapAddButton(activity);
        ApplicationData app = (ApplicationData) activity.getApplication();
        Trip trip = app.getTripList().get(0);
        assertEquals(1, list(activity).getChildCount());
        assertEquals("My Trip", text(list(activity).getChildAt(0), R.id.textView_tripName));
        assertEquals(View.GONE, activity.findViewById(R.id.overview_introduction_layout).getVisibility());
        assertTrue(new FileHandler(activity).getTripFolder(trip).isDirectory());
        assertEquals(MapActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(trip, app.getCurrentSelectedTrip());
        assertEquals(1, list(restart()).getChildCount());
    }

    /**
     * The new third row must show its own empty values, not the date or place count of an example
     * trip that has places.
     */
    @Test
    public void aNewTripsRowShowsNoPlaceCountOfAnotherTrip() throws Exception {
        storeExample();
        MainActivity activity = start();
        tapAddButton(activity);
        View row = list(activity).getChildAt(2);
        assertEquals("My Trip", text(row, R.id.textView_tripName));
        assertEquals("not started", text(row, R.id.textView_tripDate));
        assertEquals("", text(row, R.id.textView_tripPlaces));
    }

    @Test
    public void tappingARowOpensThatTripOnTheMap() throws Exception {
        storeExample();
        MainActivity activity = start();
        shadowOf(list(activity)).performItemClick(1);
        // A progress dialog comes first, and the map is started only after the looper runs.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ShadowLooper.idleMainLooper();
        assertEquals(MapActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Weekend in Berlin",
                ((ApplicationData) activity.getApplication()).getCurrentSelectedTrip().getTripName());
        // Single quotes keep the JSON readable and are turned into double quotes; the second entry
        // lacks most fields.
        store("[{'tripName':'Rome','id':'r','startDate':'','ended':false,'placesList':[],'tripImageUri':''},{'tripName':'Damaged'}]"
                .replace('\'', '"'));
        activity = restart();
        // The first trip still opens even though the entry after it is incomplete.
        shadowOf(list(activity)).performItemClick(0);
        assertEquals("Rome", ((ApplicationData) activity.getApplication()).getCurrentSelectedTrip().getTripName());
    }

    @Test
    public void renameFromTheTripOptions() throws Exception {
        storeExample();
        MainActivity activity = start();
        longPress(activity, 1);
        // In the options dialog the positive button is Rename, which opens the dialog tagged
        // "change", seeded with the current name.
        press(dialog(activity, "tripOptions"), AlertDialog.BUTTON_POSITIVE);
        AlertDialog rename = dialog(activity, "change");
        EditText name = find(rename.getWindow().getDecorView(), EditText.class);
        assertEquals("Weekend in Berlin", name.getText().toString());
        name.setText("Berlin");
        press(rename, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Berlin", text(list(activity).getChildAt(1), R.id.textView_tripName));
        // The restarted list shows the new name, so the rename was saved.
        assertEquals("Berlin", text(list(restart()).getChildAt(1), R.id.textView_tripName));
    }

    @Test
    public void deleteFromTheTripOptions() throws Exception {
        storeExample();
        MainActivity activity = start();
        longPress(activity, 0);
        // The neutral button is Delete, which opens a confirm dialog; only its positive button
        // removes the trip.
        press(dialog(activity, "tripOptions"), AlertDialog.BUTTON_NEUTRAL);
        press(dialog(activity, "delete"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list(activity).getChildCount());
        assertEquals("Weekend in Berlin", text(list(activity).getChildAt(0), R.id.textView_tripName));
        assertEquals(1, list(restart()).getChildCount());
    }

    /**
     * Saves after adding two image paths, reloads, saves again and reloads, so the data must
     * survive a load-and-save round trip, not just a single save.
     */
    @Test
    public void savedTripsSurviveRestarts() throws Exception {
        storeExample();
        ApplicationData app = (ApplicationData) start().getApplication();
        Place place = app.getTripList().get(0).getPlacesList().get(0);
        place.addImage("/pictures/a.jpg");
        place.addImage("/pictures/b.jpg");
        app.saveTripData(app);
        // The restart loads into the same application object, so app sees the reloaded list.
        restart();
        app.saveTripData(app);
        MainActivity activity = restart();
        Trip trip = app.getTripList().get(0);
        assertEquals(2, list(activity).getChildCount());
        assertEquals("Alps 2026", trip.getTripName());
        assertEquals(2, trip.getPlacesList().size());
        place = trip.getPlacesList().get(0);
        assertEquals("Innsbruck", place.getLocationName());
        assertEquals("Old town and the golden roof", place.getNote().getText());
        assertEquals("[/pictures/a.jpg, /pictures/b.jpg]", place.getAttachedImages().toString());
        // Dates are compared after parsing the same text with the app's own format, so the stored
        // form must parse back to the same instant.
        assertEquals(ApplicationData.complexDateFormat.parse("Jul 2, 2026, 10:00:00 AM"), place.getDate());
        assertEquals(ApplicationData.complexDateFormat.parse("Jul 1, 2026, 9:00:00 AM"), trip.getStartDate());
        assertEquals("Bolzano", trip.getPlacesList().get(1).getLocationName());
    }

    /** What the row's picture was made from: Robolectric's bitmaps hold no pixels, only this. */
    static String picture(View row) throws InterruptedException {
        // Polls up to 40 times, each a 25 ms sleep plus up to 250 ms of looper time, until the
        // drawable is a bitmap; if none arrives, the cast or getBitmap fails the test.
        ImageView view = (ImageView) row.findViewById(R.id.imageView_tripImage);
        for (int i = 0; i < 40 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        }
        // The shadow's description records how the bitmap was made, including its width and
        // height.
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getDescription();
    }

    @Test
    public void rowsShowDateSpanPlaceCountAndCover() throws Exception {
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        // A real 60 by 60 pixel PNG in the cache folder serves as one trip's cover.
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(cover));
        String place = "{\"date\":\"Jul %d, 2026, 10:00:00 AM\",\"attachedImageURIs\":[],\"locationName\":\"P\",\"longitude\":1,\"latitude\":2}";
        String trip = "{\"tripName\":\"T\",\"ended\":false,\"id\":\"t\",\"tripImageUri\":\"%s\",\"startDate\":\"\",\"placesList\":[%s]}";
        // There are three trips: one with a cover and no places, one with a missing cover file and
        // one place, and one with no cover and three places out of day order (5, 1, 3).
        store("[" + String.format(trip, cover, "") + ","
                + String.format(trip, "/gone.png", String.format(place, 4)) + ","
                + String.format(trip, "", String.format(place, 5) + "," + String.format(place, 1) + "," + String.format(place, 3)) + "]");
        ListView list = list(start());
        // A trip without places shows the not-started text instead of a date.
        assertEquals("not started", text(list.getChildAt(0), R.id.textView_tripDate));
        assertEquals("7/4/26", text(list.getChildAt(1), R.id.textView_tripDate));
        // With several places the span runs from the first to the last in list order, not sorted,
        // so day 5 comes before day 3.
        assertEquals("7/5/26 - 7/3/26", text(list.getChildAt(2), R.id.textView_tripDate));
        assertEquals("Visited 1 places", text(list.getChildAt(1), R.id.textView_tripPlaces));
        assertEquals("Visited 3 places", text(list.getChildAt(2), R.id.textView_tripPlaces));
        // The 60x60 cover is used whole; the 96x64 default picture is cropped to 64x64.
        assertTrue(picture(list.getChildAt(0)).contains("width 60 and height 60"));
        assertTrue(picture(list.getChildAt(1)).contains("width 64 and height 64"));
        // A missing cover file and an empty path both end with the same default picture.
        assertEquals(picture(list.getChildAt(1)), picture(list.getChildAt(2)));
    }
}
