/*
 * Shows the trip held as current by the shared ApplicationData: its name, place count, date span,
 * header image and list of places. From here the user can open a place, delete one, rename the
 * trip or pick a gallery image as the header. onCreate fills placesList and the adapter from the
 * trip's place list in the same order, so one list position names the same place in all three.
 * Changes are written back with app.saveTripData. An ad banner is added after the content and
 * follows the activity's pause, resume and destroy calls.
 */
package de.dalnelin.triploggr.activities;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import de.dalnelin.triploggr.ApplicationData;
import de.dalnelin.triploggr.FileHandler;
import de.dalnelin.triploggr.ImageProcessing;
import de.dalnelin.triploggr.Place;
import de.dalnelin.triploggr.PlaceListAdapter;
import de.dalnelin.triploggr.R;
import de.dalnelin.triploggr.Trip;
import de.dalnelin.triploggr.ui.ChangeNameDialogFragment;
import de.dalnelin.triploggr.ui.DeleteDialogFragment;
import de.dalnelin.triploggr.ui.ExpandableHeightListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;

/**
 * Confirmations from the rename and delete dialogs come back through onRenameDialogPositiveClick
 * and onDeleteDialogPositiveClick.
 */
public class TripActivity extends ActionBarActivity implements
		ChangeNameDialogFragment.NoticeDialogListener,
		DeleteDialogFragment.NoticeDialogListener {

	// INSTANCE VARIABLES
	private Toolbar toolbar;
	// TEXTVIEWS
	private TextView textView_tripName, textView_placesVisited, textView_placeDate;
	private ExpandableHeightListView placesListView;
	private ImageView imageView_header;
	/**
	 * Built once in onCreate and reused by both the edit-name menu item and the edit icon; its
	 * arguments are replaced before each show.
	 */
	private DialogFragment changeDialog;
	// APPLICATION INSTANCE
	private ApplicationData app;
	/**
	 * The trip object held by app, so edits made to it are stored when app.saveTripData runs.
	 */
	private Trip currentTrip;
	/**
	 * Locale date format from the device settings, used for the first-to-last span; a single date
	 * uses ApplicationData.displayDateFormat instead.
	 */
	private DateFormat dateFormat; 
	private PlaceListAdapter placeListAdapter;
	/**
	 * Request code for the gallery pick, matched again in onActivityResult.
	 */
	final int RESULT_LOAD_IMG = 1;
	/**
	 * File path of the last picked image, read from the MediaStore DATA column.
	 */
	private String pickedImagePath;
	
	private ScrollView scrollView;
	
	// Make Ads
	private AdView mAdView;
	private FileHandler fHandler;

	/**
	 * Mirrors the trip's places by position; item clicks read from it, so deletions must remove
	 * the same index here as in the trip and adapter.
	 */
	final ArrayList<Place> placesList = new ArrayList<Place>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip);
		dateFormat = android.text.format.DateFormat.getDateFormat(this);
		placesListView = (ExpandableHeightListView) findViewById(R.id.listView_placesList);
		textView_placesVisited = (TextView) findViewById(R.id.textView_additionalInfo);
		textView_tripName = (TextView) findViewById(R.id.textView_overviewLocationName);
		textView_placeDate = (TextView) findViewById(R.id.textView_placeDate);
		imageView_header = (ImageView) findViewById(R.id.imageView_headerImage);
		scrollView = (ScrollView) findViewById(R.id.scrollView_trip);
		fHandler = new FileHandler(this);
		
		placesListView.setExpanded(true);
		// SET COSTUM ACTIONBAR
		toolbar = (Toolbar) findViewById(R.id.toolbar_trip);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		toolbar.setNavigationIcon(getResources().getDrawable(
				R.drawable.abc_ic_ab_back_mtrl_am_alpha));

		// The navigation icon just finishes this activity and returns to whatever started it.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();

			}

		});
		
		// GET APPLICATIONDATA
		app = (ApplicationData) getApplication();
		placeListAdapter = new PlaceListAdapter(this);
		// GET CURRENT TRIP
		currentTrip = app.getCurrentSelectedTrip();
		changeDialog = new ChangeNameDialogFragment();
		
		try {
			int numPlaces = currentTrip.getPlacesList().size();
			Resources res = getResources();
			textView_tripName.setText(currentTrip.getTripName());
			showPlacesSummary();
			int shadowColor = res.getColor(R.color.light_gray_shadow);
			textView_tripName.setShadowLayer(2f, 2f, 2f, shadowColor);
			textView_placesVisited.setShadowLayer(2f, 2f, 2f, shadowColor);
			textView_placeDate.setShadowLayer(2f, 2f, 2f, shadowColor);
			
			
			
			// Each place goes into placesList and the adapter in the same order, keeping positions
			// aligned for the click and delete handlers.
			for (int i = 0; i < numPlaces; i++) {
				placesList.add(currentTrip.getPlacesList().get(i));
				placeListAdapter.add(currentTrip.getPlacesList().get(i));
			}

			placesListView.setAdapter(placeListAdapter);
			// Item Click Listener for the listview
			placesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The chosen place and its position are stored in app before PlaceActivity
					// starts; no extras are put on the intent.
					app.setCurrentSelectedPlace(placesList.get(position));
					app.setCurrentSelectedPlacePosition(position);
					Intent intent = new Intent(view.getContext(),
							PlaceActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				}
			});
			
			// The position travels in the dialog's "index" argument and is read back in
			// onDeleteDialogPositiveClick. Returning true consumes the long press, so the
			// short-click listener does not also open the place.
			placesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					DialogFragment deleteDialog = new DeleteDialogFragment();
					Bundle args = new Bundle();
					args.putString("deleteMessage", getString(R.string.delete_place));
					args.putInt("index", position);
					deleteDialog.setArguments(args);
					deleteDialog.show(getFragmentManager(), "delete");
					
					
					return true;
				}
			});
			// --------- LOAD PICTURE FROM SAVED URI
			setTripImage();
			// Returns the scroll view to the top once the list and header are filled in.
			scrollView.smoothScrollTo(0, 0);
		} catch (Exception e) {
			// Any failure while filling the screen starts MainActivity and finishes this
			// activity; the ad setup below still runs.
			Intent intent = new Intent(this,
					MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			finish();
		}
		
		// ------- AD STUFF
		// Create an ad.
		
		mAdView = new AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
		// SMART_BANNER sizes the ad to the screen width; the layout params below match the
		// parent's width.
		mAdView.setAdSize(AdSize.SMART_BANNER);

		// Add the AdView to the view hierarchy.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.adLayout);
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
		    RelativeLayout.LayoutParams.MATCH_PARENT,
		    RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		layout.addView(mAdView, adParams);

		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder()
			.build();

		// Start loading the ad in the background.
		mAdView.loadAd(adRequest);
	}
	
	/**
	 * Shows the trip's place count and date span in the header; a deleted place calls it again.
	 */
	public void showPlacesSummary() {
		int numPlaces = currentTrip.getPlacesList().size();
		Resources res = getResources();
		textView_placesVisited.setText(res
			.getString(R.string.visited) + " " + numPlaces + " " + res.getString(R.string.places));

		// One place shows only its date; two or more show the dates of the first and last
		// entries by list position, e.g. "3/1/15 - 3/9/15", not the earliest and latest.
		if(!currentTrip.getPlacesList().isEmpty()){
			if(currentTrip.getPlacesList().size() == 1){
				String tripDate = ApplicationData.displayDateFormat.format(currentTrip.getPlacesList().get(0).getDate());
				textView_placeDate.setText(tripDate);
			}
			else if(currentTrip.getPlacesList().size() > 1 ) {
				String startDate = dateFormat.format(currentTrip.getPlacesList().get(0).getDate());
				String endDate = dateFormat.format(currentTrip.getPlacesList().get(currentTrip.getPlacesList().size() -1).getDate());
				textView_placeDate.setText(startDate + " - " + endDate);
			}
		} else {
			textView_placeDate.setText(R.string.not_started);
		}
	}

	/**
	 * Loads the header only when a file exists at the stored path, decoded for a 600 by 480 target
	 * and cropped to fill. Otherwise the view keeps its current image. A null path makes the File
	 * constructor throw, which both callers catch.
	 */
	public void setTripImage(){
		if(new File(currentTrip.getTripImageUri()).exists()){
			Bitmap headerImage = ImageProcessing.decodeSampledBitmapFromUri(currentTrip.getTripImageUri() , 600, 480);
			imageView_header.setImageBitmap(headerImage);
			imageView_header.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.trip_overview_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Always returns true, so every item, handled or not, is reported as consumed.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.action_edit_name:
			Bundle args = new Bundle();
			args.putString("current_name", textView_tripName.getText()
					.toString());
			changeDialog.setArguments(args);
			changeDialog.show(getFragmentManager(), "change");
			break;
		case R.id.action_choose_image:
			Intent galleryIntent = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(galleryIntent, RESULT_LOAD_IMG);
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Runs after onActivityResult, so a header image picked in the gallery is loaded here. The
	 * adapter is also told to redraw its rows.
	 */
	protected void onResume() {
		super.onResume();
		mAdView.resume();
		try{
		setTripImage();
		placeListAdapter.notifyDataSetChanged();
	} catch (Exception e) {
		Intent intent = new Intent(this,
				MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}
	}
	
	@Override
	protected void onPause() {
	  // The ad is paused before, and destroyed before, the superclass call.
	  mAdView.pause();
	  super.onPause();
	}

	@Override
	protected void onDestroy() {
	  mAdView.destroy();
	  super.onDestroy();
	}

	/**
	 * The edit icon opens the same rename dialog as the edit-name menu item, seeded with the name
	 * currently shown.
	 */
	public void onButtonClick(View view) {
		switch (view.getId()) {
		case R.id.imageView_editIcon:
			Bundle args = new Bundle();
			args.putString("current_name", textView_tripName.getText()
					.toString());
			changeDialog.setArguments(args);
			changeDialog.show(getFragmentManager(), "change");
			break;
		}

	}

	/**
	 * Updates the header text and the trip, then saves all trip data through app.
	 */
	public void onRenameDialogPositiveClick(String name, int index) {
		textView_tripName.setText(name);
		currentTrip.setTripName(name);
		app.saveTripData(this);
	}

	@Override
	public void onDeleteDialogPositiveClick(DialogFragment dialog) {
		// The same index is removed from the trip, placesList and the adapter. For example,
		// deleting position 2 of five places drops the third place everywhere, leaving positions 0
		// to 3 aligned. Data is saved before the adapter redraws.
		int itemPosition = dialog.getArguments().getInt("index");
		currentTrip.removePlace(itemPosition);
		placesList.remove(itemPosition);
		app.saveTripData(this);
		
		placeListAdapter.remove(itemPosition);
		placeListAdapter.notifyDataSetChanged();
		showPlacesSummary();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK
					&& null != data) {
				// The picked content URI is turned into a file path through the MediaStore DATA
				// column. A null cursor throws, and the outer catch shows the error toast.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				pickedImagePath = cursor.getString(columnIndex);
				cursor.close();
				try {
					// The copy goes into the trip's folder under the picked file's own name; a
					// picture already there under that name is kept. The path is set on the trip
					// and saved once the bytes are copied.
					File root = fHandler.getTripFolder(app.getCurrentSelectedTrip()); 
                    File source = new File(pickedImagePath);
                    File destination = new File(root + "/" + source.getName());
                    
                    if(!destination.exists()) {
                        InputStream in = new FileInputStream(source);
                        OutputStream out = new FileOutputStream(destination);

                        // write the output file
                        byte[] buffer = new byte[1024];
                        int read;
                        // Copies in 1024-byte chunks until read returns -1; a 2500-byte file goes
                        // over as 1024, 1024 and 452 bytes.
                        while( (read=in.read(buffer)) > 0){
                            out.write(buffer, 0, read);
                        }
                        in.close();
                        out.close();
                    }

                    //Set the uri to the current trip
                    app.getCurrentSelectedTrip().setTripImageUri(root + "/" + source.getName());
                    Gson gson = new Gson();
                    // Logs the whole trip list as JSON, including the new image path.
                    Log.d("IMAGE JSON", gson.toJson(app.getTripList()));
                    //Save the new Data
                    app.saveTripData(this);
                }catch (IOException e)
                {
                    // I/O failures while copying leave the trip's picture as it was and show the
                    // error toast, as other exceptions do in the outer catch.
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.error), Toast.LENGTH_LONG).show();
                }
			} else {
				// Reached when the pick was cancelled, returned no data, or came back with another
				// request code.
				Toast.makeText(this,
						getString(R.string.no_image_picked),
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Log.e("TripActivity", e.toString());
			Toast.makeText(this,
					getString(R.string.error), 
					Toast.LENGTH_LONG).show();
		}

	}
}
