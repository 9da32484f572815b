/*
 * Robolectric tests of the trip screen and the place screen, reached through the trip list, the
 * map and the trip's place list. Each test first stores a trip with a chosen number of places
 * directly through the application object. A small content provider acts as the gallery: pick()
 * answers an image-pick request with a content URI whose single query row holds the picture's file
 * path. Static helpers idle the looper, follow recorded activity starts and confirm dialogs. The
 * map tests reuse some of them. Saved state is checked by starting the trip list again and reading
 * the application's trip list.
 */
package de.dalnelin.triploggr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import de.dalnelin.triploggr.activities.MainActivity;
import de.dalnelin.triploggr.activities.MapActivity;
import de.dalnelin.triploggr.activities.PlaceActivity;
import de.dalnelin.triploggr.activities.TripActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

/** The trip screen and the place screen, reached from the trip list and the map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class TripAndPlaceTest {

    /** The gallery: content://gallery/PATH gives the MediaStore DATA column PATH. */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_data"});
            c.addRow(new Object[] {uri.getLastPathSegment()});
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The Robolectric application instance, cast to ApplicationData, which holds and saves the
     * trip list.
     */
    final ApplicationData app = (ApplicationData) RuntimeEnvironment.getApplication();

    @Before
    public void gallery() { Robolectric.setupContentProvider(Gallery.class, "gallery"); }

    /** Stores the trip "Alps" (with its folder) with n places on July 2, 5, 8...; the first has a note. */
    File store(int n) {
        ArrayList<Place> places = new ArrayList<>();
        // The month is zero-based, so the dates are July 2, 5, 8 and so on. The place test expects
        // the marker at LatLng(47, 11), so 11 + i ends up as longitude and 47 + i as latitude.
        for (int i = 0; i < n; i++) places.add(new Place("P" + i, 11 + i, 47 + i, new GregorianCalendar(2026, 6, 2 + 3 * i).getTime()));
        if (n > 0) places.get(0).addNote(new Note("", "Old town"));
        Trip trip = new Trip("Alps", "alps", false, new Date(), null, "", places);
        // Replaces any earlier trips, so calling store again within one test starts over.
        app.setTripList(new ArrayList<>(Arrays.asList(trip)));
        app.saveTripData(app);
        FileHandler files = new FileHandler(app);
        files.createTripSubFolder(trip);
        return files.getTripFolder(trip);
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Idles first so a pending activity start is recorded, checks that it targets the expected
     * class, then builds that activity through create, start and resume.
     */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static AdapterView<?> list(Activity a, int id) {
        // Idles so the adapter's views exist before getChildAt is used.
        idle();
        return (AdapterView<?>) a.findViewById(id);
    }

    static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position), position, 0);
    }

    static void longPress(AdapterView<?> list, int position) {
        // Calls the registered long-click listener directly, so the list must have one.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
    }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** Trip list, tap the trip, its map, menu "Places": the trip screen. */
    static TripActivity openTrip() {
        MainActivity main = MainActivityTest.start();
        tap(list(main, R.id.currentTripList), 0);
        MapActivity map = next(main, MapActivity.class);
        // The map's Places menu item opens the trip screen.
        shadowOf(map).clickMenuItem(R.id.action_list);
        return next(map, TripActivity.class);
    }

    static PlaceActivity openPlace() {
        TripActivity trip = openTrip();
        tap(list(trip, R.id.listView_placesList), 0);
        return next(trip, PlaceActivity.class);
    }

    /** Confirms the dialog shown under tag, first typing name into it when one is given. */
    static void confirm(Activity a, String tag, String name) {
        idle();
        AlertDialog d = (AlertDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog();
        // A dialog's text field is taken as the first child of its custom view.
        if (name != null) ((EditText) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0)).setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Writes a w x h JPEG into the cache dir. */
    File file(String name, int w, int h) throws Exception {
        File file = new File(app.getCacheDir(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The gallery covers the activity, answers its pick with the picture (null: cancelled), and leaves. */
    static void pick(Activity a, File picture) {
        // The activity must already have asked for a pick, and the request must be ACTION_PICK.
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, intent.getAction());
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(a);
        in.callActivityOnStop(a);
        // A null picture answers with a cancelled result and no data. Otherwise the answer is OK
        // with a gallery URI holding the encoded path.
        shadowOf(a).receiveResult(intent, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picture == null ? null : new Intent().setData(Uri.parse("content://gallery/" + Uri.encode(picture.getPath()))));
        // The lifecycle runs pause, stop, result, restart, start and resume, as when another app
        // covers the activity and returns.
        in.callActivityOnRestart(a);
        in.callActivityOnStart(a);
        in.callActivityOnResume(a);
        idle();
    }

    @Test
    public void tripScreen() throws Exception {
        File folder = store(3);
        TripActivity trip = openTrip();
        assertEquals("Alps", text(trip, R.id.textView_overviewLocationName));
        assertEquals("Visited 3 places", text(trip, R.id.textView_additionalInfo));
        // The range runs from the first place to the last, in the short date format.
        assertEquals("7/2/26 - 7/8/26", text(trip, R.id.textView_placeDate));
        ImageView header = (ImageView) trip.findViewById(R.id.imageView_headerImage);
        // With no image chosen, the header shows the berg drawable.
        assertEquals(R.drawable.berg, shadowOf(header.getDrawable()).getCreatedFromResId());

        tap(list(trip, R.id.listView_placesList), 1);
        assertEquals("P1", text(next(trip, PlaceActivity.class), R.id.textView_overviewLocationName));

        // Renaming works from both the menu and the edit icon; the second name replaces the first.
        shadowOf(trip).clickMenuItem(R.id.action_edit_name);
        confirm(trip, "change", "Tirol");
        trip.findViewById(R.id.imageView_editIcon).performClick();
        confirm(trip, "change", "Tyrol");
        assertEquals("Tyrol", text(trip, R.id.textView_overviewLocationName));

        shadowOf(trip).clickMenuItem(R.id.action_choose_image);
        pick(trip, file("cover.jpg", 64, 48));
        // The picked picture is copied into the trip's folder, byte for byte, and the header then
        // shows the copy.
        File copy = new File(folder, "cover.jpg");
        assertEquals(new File(app.getCacheDir(), "cover.jpg").length(), copy.length());
        assertEquals("Bitmap for file:" + copy.getPath(),
                shadowOf(((BitmapDrawable) header.getDrawable()).getBitmap()).getDescription());

        longPress(list(trip, R.id.listView_placesList), 0);
        confirm(trip, "delete", null);
        AdapterView<?> places = list(trip, R.id.listView_placesList);
        assertEquals(2, places.getCount());
        assertEquals("P1", ((Place) places.getItemAtPosition(0)).getLocationName());

        // Starting the trip list again, then reading the application's trips, confirms what was
        // saved.
        MainActivityTest.start();
        Trip saved = app.getTripList().get(0);
        assertEquals("Tyrol", saved.getTripName());
        assertEquals(copy.getPath(), saved.getTripImageUri());
        assertEquals(2, saved.getPlacesList().size());
        assertEquals("P1", saved.getPlacesList().get(0).getLocationName());
        // The trip screen's place count also follows the deletion.
        assertEquals("Visited 2 places", text(trip, R.id.textView_additionalInfo));
    }

    @Test
    public void placeScreen() throws Exception {
        File folder = store(1);
        PlaceActivity place = openPlace();
        assertEquals("P0", text(place, R.id.textView_overviewLocationName));
        assertEquals("7/2/26", text(place, R.id.textView_placeDate));
        assertEquals("Old town", text(place, R.id.editText_noteText));
        GoogleMap map = ((SupportMapFragment) place.getSupportFragmentManager().findFragmentById(R.id.small_map)).getMap();
        assertEquals(new LatLng(47, 11), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(47, 11), map.getCameraPosition().target);

        ((EditText) place.findViewById(R.id.editText_noteText)).setText("Golden roof");
        place.findViewById(R.id.imageView_editIcon).performClick();
        confirm(place, "change", "Innsbruck");
        assertEquals("Innsbruck", text(place, R.id.textView_overviewLocationName));

        place.findViewById(R.id.imageView_addPicture).performClick();
        // A 1600 x 1200 picture is stored as an 800 x 600 copy in the trip folder.
        pick(place, file("roof.jpg", 1600, 1200));
        File copy = new File(folder, "roof.jpg");
        Bitmap scaled = BitmapFactory.decodeFile(copy.getPath());
        assertEquals(800, scaled.getWidth());
        assertEquals(600, scaled.getHeight());
        AdapterView<?> grid = list(place, R.id.gridView_pictureList);
        assertEquals(1, grid.getCount());
        tap(grid, 0);
        Intent view = shadowOf(place).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(copy), view.getData());
        assertEquals("image/*", view.getType());

        MainActivityTest.start();
        Place saved = app.getTripList().get(0).getPlacesList().get(0);
        assertEquals("Innsbruck", saved.getLocationName());
        assertEquals("Golden roof", saved.getNote().getText());
        // Each place keeps its pictures as absolute paths of the copies.
        assertEquals(Arrays.asList(copy.getAbsolutePath()), saved.getAttachedImages());

        place = openPlace();
        longPress(list(place, R.id.gridView_pictureList), 0);
        confirm(place, "delete", null);
        assertEquals(0, list(place, R.id.gridView_pictureList).getCount());
        MainActivityTest.start();
        assertTrue(app.getTripList().get(0).getPlacesList().get(0).getAttachedImages().isEmpty());
    }

    @Test
    public void picksRefusedWithToast() throws Exception {
        File stored = new File(store(1), "a.jpg");
        PlaceActivity place = openPlace();
        File picture = file("a.jpg", 40, 30);
        String none = place.getString(R.string.no_image_picked);
        // The same file is picked twice; the second pick is refused with the duplicate toast and
        // the grid keeps one picture.
        for (int i = 0; i < 2; i++) {
            place.findViewById(R.id.imageView_addPicture).performClick();
            pick(place, picture);
        }
        assertEquals(place.getString(R.string.duplicate_image), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(place, R.id.gridView_pictureList).getCount());
        // A different picture with the same file name is also refused, and the stored
        // 40-pixel-wide copy is not overwritten by the 80-pixel one.
        File other = file("other/a.jpg", 80, 60);
        place.findViewById(R.id.imageView_addPicture).performClick();
        pick(place, other);
        assertEquals(place.getString(R.string.duplicate_image), ShadowToast.getTextOfLatestToast());
        assertEquals(40, BitmapFactory.decodeFile(stored.getPath()).getWidth());
        place.findViewById(R.id.imageView_addPicture).performClick();
        // A cancelled pick shows the no-image toast, on the place screen and on the trip screen
        // alike.
        pick(place, null);
        assertEquals(none, ShadowToast.getTextOfLatestToast());
        TripActivity trip = openTrip();
        shadowOf(trip).clickMenuItem(R.id.action_choose_image);
        pick(trip, null);
        assertEquals(none, ShadowToast.getTextOfLatestToast());
        shadowOf(trip).clickMenuItem(R.id.action_choose_image);
        // Choosing a trip image with a taken file name leaves the stored copy unchanged too.
        pick(trip, other);
        assertEquals(40, BitmapFactory.decodeFile(stored.getPath()).getWidth());
    }

    @Test
    public void tripHeaderWithZeroOneAndSeveralPlaces() {
        // Indexed by place count: no places shows not started, one shows its date with the
        // weekday, and several show a range.
        String[][] expected = {{"Visited 0 places", "not started"}, {"Visited 1 places", "Thu, Jul 2"}, {"Visited 2 places", "7/2/26 - 7/5/26"}};
        // Counts run from 2 down to 0, each store replacing the trip before the screen is opened
        // afresh.
        for (int n = 2; n >= 0; n--) {
            store(n);
            TripActivity trip = openTrip();
            assertEquals(expected[n][0], text(trip, R.id.textView_additionalInfo));
            assertEquals(expected[n][1], text(trip, R.id.textView_placeDate));
        }
    }

    @Test
    public void largePictureDecodesAtPowerOfTwoCoveringRequest() throws Exception {
        // Halving 4000 x 3000 gives 2000 x 1500 and 1000 x 750, both still at least 800 x 600. A
        // factor of 8 would give 500 x 375, which is too small, so 4 is the largest usable factor.
        Bitmap bitmap = ImageProcessing.decodeSampledBitmapFromUri(file("big.jpg", 4000, 3000).getPath(), 800, 600);
        assertEquals(1000, bitmap.getWidth());
        assertEquals(750, bitmap.getHeight());
    }
}
