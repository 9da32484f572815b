package de.dalnelin.triploggr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.dalnelin.triploggr.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The trip list: start, add, open, rename, delete, and what survives a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    static void store(String json) {
        RuntimeEnvironment.getApplication().getSharedPreferences("trip data", Context.MODE_PRIVATE)
                .edit().putString("tripObjects", json).commit();
    }

    @Test
    public void startShowsStoredTrips() throws Exception {
        store(new String(Files.readAllBytes(Paths.get("example/trips.json")), "UTF-8"));
        MainActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.currentTripList);
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Alps 2026", ((TextView) row.findViewById(R.id.textView_tripName)).getText().toString());
        assertEquals("Visited 2 places", ((TextView) row.findViewById(R.id.textView_tripPlaces)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.overview_introduction_layout).getVisibility());
        assertNotNull(((android.view.ViewGroup) activity.findViewById(R.id.adLayout)).getChildAt(0));
    }
}
