/*
 * Shows the saved trips as a list and is the screen from which trips are opened, added, renamed
 * and deleted. On creation it rebuilds Trip objects from a JSON string in shared preferences. It
 * puts them both in a fresh list held by ApplicationData and in the TripListAdapter, then keeps
 * that app list as globalTripList. Clicking a row records the trip and its position in
 * ApplicationData and starts MapActivity. Long-clicking opens TripDialogFragment, whose delete and
 * rename answers come back through the listener methods. Each change updates the list and the
 * adapter at the same index and then calls saveTripData.
 */
package de.dalnelin.triploggr.activities;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.dalnelin.triploggr.ApplicationData;
import de.dalnelin.triploggr.FileHandler;
import de.dalnelin.triploggr.Place;
import de.dalnelin.triploggr.R;
import de.dalnelin.triploggr.Trip;
import de.dalnelin.triploggr.TripListAdapter;
import de.dalnelin.triploggr.ui.ChangeNameDialogFragment;
import de.dalnelin.triploggr.ui.DeleteDialogFragment;
import de.dalnelin.triploggr.ui.ExpandableHeightListView;
import de.dalnelin.triploggr.ui.FloatingActionButton;
import de.dalnelin.triploggr.ui.TripDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity
                            implements DeleteDialogFragment.NoticeDialogListener,
                                        TripDialogFragment.NoticeDialogListener,
                                        ChangeNameDialogFragment.NoticeDialogListener{

    /**
     * Starts empty but is replaced in onCreate by the list ApplicationData returns, so a row
     * position here is meant to match the same position in the app list.
     */
    private ArrayList<Trip> globalTripList = new ArrayList<Trip>();
    private ExpandableHeightListView currentTripsList;

    private TripListAdapter tripListAdapter;
    private String tripName;
    private SharedPreferences tripPreferences;
    private RelativeLayout introductionMessage;
    private ScrollView scrollView;

    private Toolbar toolbar;

    private FileHandler fHandler;

    protected ApplicationData app;

    private AdView mAdView;

    /**
     * Loading dialog opened by a row click; onResume closes it when this screen comes back to the
     * front.
     */
    private ProgressDialog dialog;

    /**
     * Initialize View Elements, Preferences, TripList if there a trips saved,
     * an Adapter Class, List and the FloatingActionButton.
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        fHandler = new FileHandler(this);
        currentTripsList = (ExpandableHeightListView) findViewById(R.id.currentTripList);
        scrollView = (ScrollView) findViewById(R.id.scrollView_main);
        introductionMessage = (RelativeLayout) findViewById(R.id.overview_introduction_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        app = (ApplicationData) this.getApplication();

        // Mode 0 is private mode. The key "tripObjects" holds all saved trips as one JSON array
        // string and reads as null before anything has been saved.
        tripPreferences = getSharedPreferences(app.getPrefKey(), 0);

        tripListAdapter = new TripListAdapter(this);

        String json = tripPreferences.getString("tripObjects", null);

        if (json != null) {
            try {
                // JSON lesbar machen, sodass am Ende
                // wieder Trip-Objekte erzeugt werden.
                JSONArray jsonArray = new JSONArray(json);

                /**
                 *  Alle List-Items werden durch das Json Array erzeugt,
                 *  gespeichert und der Liste hinzugefügt.
                 */
                ArrayList<Trip> tempList = new ArrayList<Trip>();
                // The empty list is handed to ApplicationData before it is filled, so each trip
                // appended below is already part of the app's list.
                app.setTripList(tempList);

                // Any missing key or wrong type throws JSONException, which stops the loop. Trips
                // read before that point are in both the adapter and the app list.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject currentObject = jsonArray.getJSONObject(i);
                    String currentName = currentObject.getString("tripName");
                    String tripID = currentObject.getString("id");
                    String startDateString= currentObject.getString("startDate");
                    // An unparseable start date does not stop loading: stringToDate returns null
                    // and the trip is built with a null start date.
                    Date currentStartDate = stringToDate(startDateString,app.complexDateFormat);
                    Boolean currentEnded = currentObject.getBoolean("ended");
                    Gson gson = new Gson();

                    // Gson turns the nested places array back into Place objects; the TypeToken
                    // carries the generic list type that a plain class literal cannot express.
                    ArrayList<Place> placesList = gson.fromJson(
                            currentObject.getJSONArray("placesList").toString(),
                            new TypeToken<List<Place>>() {}.getType());
                    String tripImageURI = currentObject.getString("tripImageUri");

                    Trip newTrip = new Trip(currentName,tripID,currentEnded,currentStartDate,null,tripImageURI,placesList);

                    tempList.add(newTrip);
                    tripListAdapter.add(newTrip);
                }

            } catch (JSONException e) {
                // TODO Fehlerbehandlung einfügen.
                e.printStackTrace();

            }

        }

        // When no saved JSON exists, this is whatever list ApplicationData already holds.
        globalTripList = app.getTripList();

        currentTripsList.setExpanded(true);
        currentTripsList.setAdapter(tripListAdapter);

        currentTripsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v,
                                    int position, long id) {

                dialog = new ProgressDialog(MainActivity.this);
                dialog.setTitle(R.string.load);
                dialog.setMessage(getString(R.string.please_wait));
                dialog.show();

                // Posting the start of MapActivity to the main looper lets this click handler
                // return first, so the progress dialog can be drawn before the next screen opens.
                final Handler handler = new Handler(Looper.getMainLooper());
                app.setCurrentSelectedTripPosition(position);

                app.setCurrentSelectedTrip(globalTripList.get(position));

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(v.getContext(),MapActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }
                });

            }
        });

        currentTripsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DialogFragment tripDialog = new TripDialogFragment();
                Bundle args = new Bundle();
                // The dialog gets the trip's name for its messages and the row index, so its
                // delete or rename answer can find the same trip again.
                args.putString("tripMessage", getString(R.string.trip_options) + " \"" + app.getTripList().get(position).getTripName() + "\" " + getString(R.string.trip_options2));
                args.putString("deleteMessage", getString(R.string.delete_trip) + " \"" + app.getTripList().get(position).getTripName() + "\" " + getString(R.string.delete_trip2));
                args.putString("tripName", app.getTripList().get(position).getTripName());
                args.putInt("index",position);
                tripDialog.setArguments(args);
                tripDialog.show(getFragmentManager(),"tripOptions");
                return true;
            }
        });

        int bottomMargin;

        // The larger bottom margin keeps the button above the ad banner, which is only added
        // further down when trips exist; with no trips there is no banner and 16 is used.
        if(globalTripList.isEmpty()){
            bottomMargin = 16;
        }else{
            bottomMargin = 64;
        }

        FloatingActionButton fabButton = new FloatingActionButton.Builder(this)
                .withDrawable(getResources().getDrawable(R.drawable.add_icon_blank))
                .withButtonColor(getResources().getColor(R.color.blue))
                .withGravity(Gravity.BOTTOM | Gravity.RIGHT)
                .withMargins(0, 0, 16, bottomMargin)
                .create();

        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The introduction is only shown while no trip exists, so it is hidden as soon as
                // one is added.
                introductionMessage.setVisibility(View.GONE);
                addNewTrip();
                /** Reiseliste aktualisieren **/
                tripListAdapter.notifyDataSetChanged();
            }
        });

        // Created even when no ad is loaded, so onPause, onResume and onDestroy can call it
        // without a null check.
        mAdView = new AdView(this);

        /**
         * Wurde eine Reise geladen, wird der Einführungstext ausgeblendet und die Werbeanzeige
         * geladen.
         */
        if (!globalTripList.isEmpty()) {
            introductionMessage.setVisibility(View.GONE);

            // Code für AdMob Anzeige

            // Werbeanzeige von AdMob
            mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
            mAdView.setAdSize(AdSize.SMART_BANNER);

            // Werbeanzeige im Layout anmelden.
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.adLayout);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            layout.addView(mAdView, params);
            mAdView.loadAd(new AdRequest.Builder().build());
        }

        // Moves the scroll view, which holds the fully expanded list, back to the top.
        scrollView.smoothScrollTo(0,0);
    }

    /**
     * Entfernt die gewählte Reise aus der Liste und speichert die Reisedaten.
     */
    @Override
    public void onDeleteDialogPositiveClick(DialogFragment dialog) {
        // The index was stored in the dialog's arguments by the long-click handler. The trip
        // leaves the list and the list is saved, then the same row leaves the adapter, so both
        // stay aligned by index.
        int itemPosition = dialog.getArguments().getInt("index");
        globalTripList.remove(itemPosition);
        app.setTripList(globalTripList);
        app.saveTripData(this);
        tripListAdapter.remove(itemPosition);
        tripListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRenameDialogPositiveClick(String name,int index) {
        // Renames the Trip object in place; the adapter was given these same objects, so a redraw
        // is enough before saving.
        app.getTripList().get(index).setTripName(name);
        tripListAdapter.notifyDataSetChanged();
        app.saveTripData(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        mAdView.resume();
        // Redraws the rows from the adapter's current data and closes the loading dialog that a
        // row click left open.
        tripListAdapter.notifyDataSetChanged();
        if(dialog != null){
            dialog.dismiss();
        }

    }

    @Override
    protected void onPause(){
        // The banner is paused before the activity pauses and destroyed before it is destroyed,
        // while it resumes only after super.onResume.
        mAdView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        mAdView.destroy();
        super.onDestroy();
    }

    public void onButtonClick(View view){}

    public void addNewTrip(){

        // The new trip is appended to both the list and the adapter, gets its own folder and is
        // saved before it becomes the selected trip. Its position is the last index of the app
        // list; for example, with three trips already present the new one is at position 3.
        Trip newTrip = new Trip(this);
        globalTripList.add(newTrip);
        tripListAdapter.add(newTrip);
        tripListAdapter.notifyDataSetChanged();
        fHandler.createTripSubFolder(newTrip);

        app.saveTripData(this);
        app.setCurrentSelectedTrip(newTrip);
        app.setCurrentSelectedTripPosition(app.getTripList().size()-1);

        Intent intent = new Intent(this, MapActivity.class);
        startActivity(intent);
    }

    /**
     * Converting String to Date Object
     *
     * @param dateToConvert
     *            String Object to convert
     * @param format
     *            Complex/Simple Date Format
     * @return Date or null(if string cannot be converted to date)
     */
    public Date stringToDate(String dateToConvert, SimpleDateFormat format) {

        // Any exception from parsing, including a malformed or null string, is swallowed with a
        // debug log, so callers must accept a null date.
        Date mDate = null;
        try {
            mDate = format.parse(dateToConvert);
        } catch (Exception e) {
            Log.d("Mika", "Unable to parse date");
        }
        return mDate;
    }
}
