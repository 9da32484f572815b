/*
 * Launches the app the way a device would and prints the text its first screen shows. An optional
 * file, named by the tripObjects system property, is first written into the shared preferences as
 * the stored trip list. The launcher activity named in the manifest is then built, its looper
 * idled, and its view tree walked.
 */
package de.dalnelin.triploggr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app as a device would, from the manifest's launcher intent, and prints the texts the
 * first screen shows. With -DtripObjects=FILE that file is the stored trip list.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String stored = System.getProperty("tripObjects");
        if (stored != null) {
            // Written with commit, which is synchronous, so the data is in place before the
            // launcher activity reads it.
            context.getSharedPreferences("trip data", Context.MODE_PRIVATE).edit()
                    .putString("tripObjects", new String(Files.readAllBytes(Paths.get(stored)), "UTF-8")).commit();
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("== " + activity.getClass().getSimpleName() + " in " + activity.getApplication().getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth first, printing only visible TextViews with non-empty text; buttons
     * count too, since they are TextViews.
     */
    static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
