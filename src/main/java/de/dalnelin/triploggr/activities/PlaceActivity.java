/*
 * Shows and edits the place that ApplicationData marks as selected: its name, its date, its note
 * text, a grid of attached pictures and a small map with a marker at its coordinates, plus an ad
 * banner. Every edit changes the Place object and then calls saveTripData at once. The edits are
 * renaming through ChangeNameDialogFragment, typing in the note field, deleting a picture through
 * DeleteDialogFragment, and picking an image from the gallery. A picked image is copied as a
 * downscaled JPEG into the current trip's folder. Its absolute path is what both the place and the
 * grid adapter store, kept in the same order.
 */
package de.dalnelin.triploggr.activities;

import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.dalnelin.triploggr.ApplicationData;
import de.dalnelin.triploggr.FileHandler;
import de.dalnelin.triploggr.ImageAdapter;
import de.dalnelin.triploggr.ImageProcessing;
import de.dalnelin.triploggr.Note;
import de.dalnelin.triploggr.Place;
import de.dalnelin.triploggr.R;
import de.dalnelin.triploggr.ui.ChangeNameDialogFragment;
import de.dalnelin.triploggr.ui.DeleteDialogFragment;
import de.dalnelin.triploggr.ui.ExpandableHeightGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;

public class PlaceActivity extends ActionBarActivity
        implements ChangeNameDialogFragment.NoticeDialogListener, DeleteDialogFragment.NoticeDialogListener{


    private FileHandler fHandler;
    /**
     * One dialog instance is reused for every rename; its arguments are replaced before each show.
     */
    private DialogFragment changeDialog;
    private Place currentPlace;
    private TextView textView_placeName;
    private TextView textView_placeDate;
    private EditText editText_noteText;
    private DateFormat dateFormat;
    private ApplicationData app;
    private ExpandableHeightGridView gridView_pictures;
    private ImageAdapter gridImageAdapter;
    private Toolbar toolbar;
    /**
     * Request code for the gallery pick; onActivityResult only accepts a result that carries this
     * code.
     */
    final int RESULT_LOAD_IMG = 1;
    private SupportMapFragment mapFragment;
    private GoogleMap map;
    private String pickedImagePath;

    private AdView mAdView;

    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place);

        fHandler = new FileHandler(this);
        textView_placeDate = (TextView)findViewById(R.id.textView_placeDate);
        textView_placeName = (TextView)findViewById(R.id.textView_overviewLocationName);
        editText_noteText = (EditText)findViewById(R.id.editText_noteText);
        gridView_pictures = (ExpandableHeightGridView) findViewById(R.id.gridView_pictureList);
        // Date format taken from the device's locale and date settings, used for the place's date
        // below.
        dateFormat = android.text.format.DateFormat.getDateFormat(this);

        gridView_pictures.setExpanded(true);

        changeDialog = new ChangeNameDialogFragment();

        gridImageAdapter = new ImageAdapter(this);

        // Toolbar einlösen.

        toolbar = (Toolbar) findViewById(R.id.toolbar_place);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        app = (ApplicationData)this.getApplication();
        // The place comes from ApplicationData; if it is null or a step below fails, the catch
        // sends the user back to MainActivity and closes this screen.
        currentPlace = app.getCurrentSelectedPlace();

        try{

            // The grid adapter receives the stored image paths in the place's order; from here on,
            // deletions and additions change both at the same index.
            for(int i = 0 ; i < currentPlace.getAttachedImages().size(); i++){
                gridImageAdapter.add(currentPlace.getAttachedImages().get(i));
            }

            gridView_pictures.setAdapter(gridImageAdapter);


            if(currentPlace.getNote() != null){
                editText_noteText.setText(currentPlace.getNote().getText());
            }

            textView_placeName.setText(currentPlace.getLocationName());
            textView_placeDate.setText(dateFormat.format(currentPlace.getDate()));
             // TODO Bilder aus Album laden und jeden gespeicherten Pfad in Datensatz einbauen.

            gridView_pictures.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    DialogFragment deleteDialog = new DeleteDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("deleteMessage", getString(R.string.delete_image));
                    args.putInt("index", position);
                    deleteDialog.setArguments(args);
                    deleteDialog.show(getFragmentManager(), "delete");
                    return true;
                }
            });

            gridView_pictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Datei mit Standard Apps anzeigen lassen.
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    // The path is read from the place at click time, so it matches the tapped grid
                    // position only while both lists change together.
                    File file = new File(app.getCurrentSelectedPlace().getAttachedImages().get(position));
                    intent.setDataAndType(Uri.fromFile(file), "image/*");
                    startActivity(intent);
                }
            });

            // The watcher is attached only after the saved note has been written into the field,
            // so filling the field does not trigger a save.
            editText_noteText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every change to the field, so each typed character builds a new
                    // Note from the whole text and saves all trip data.
                    currentPlace.addNote(new Note("",editText_noteText.getText().toString()));
                    app.saveTripData(PlaceActivity.this);
                }
            });

            // initMap must run first because showPlaceOnMap uses the map it stores.
            initMap();
            showPlaceOnMap();

        }catch(Exception e){
            Intent intent = new Intent(this,MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            // finish does not end onCreate, so the ad setup below still runs before the screen
            // closes.
            finish();
        }

        // Initialisiere AdMob Anzeige.
        mAdView = new AdView(this);

        // Werbeanzeige von AdMob
        mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        mAdView.setAdSize(AdSize.SMART_BANNER);

        // Werbeanzeige im Layout anmelden.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.adLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layout.addView(mAdView,params);
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    public void onButtonClick(View view){

        // Dispatches on the id of the tapped view; any other id does nothing.
        switch (view.getId()){

            case R.id.imageView_editIcon:
                Bundle args = new Bundle();
                args.putString("current_name", textView_placeName.getText().toString());
                changeDialog.setArguments(args);
                changeDialog.show(getFragmentManager(),"change");
                break;
            case R.id.imageView_addPicture:

                // Intent starten, um die Galerie anzuzeigen
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                // Start new activity with RESULT_LOAD_IMG to handle back the results when image is picked from the Image Gallery.
                startActivityForResult(i, RESULT_LOAD_IMG);
                break;
            default:
                break;
        }

    }

    @Override
    public void onRenameDialogPositiveClick(String name, int index){
        // The index argument is not used here, because this screen only renames its one place; the
        // label and the Place are updated before saving.
        textView_placeName.setText(name);
        currentPlace.setLocationName(name);
        app.saveTripData(this);
    }

    @Override
    public void onDeleteDialogPositiveClick(DialogFragment dialog) {
        int itemPosition = dialog.getArguments().getInt("index");
        // The index is the long-clicked grid position. The path is removed from the place and
        // saved first, then removed from the adapter at the same index.
        app.getCurrentSelectedPlace().removeImage(itemPosition);
        app.saveTripData(this);
        gridImageAdapter.remove(itemPosition);
        gridImageAdapter.notifyDataSetChanged();
    }

    public void initMap(){
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.small_map);
        // showPlaceOnMap needs the map stored here; if this is null, the next line throws inside
        // onCreate's try.
        map = mapFragment.getMap();
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(true);

    }

    public void showPlaceOnMap(){

        // Place an location marker on the map
        LatLng placePosition = new LatLng(currentPlace.getLatitude(), currentPlace.getLongitude());

        // Place the location in center and zoom in.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(placePosition)
                .zoom(15).build();

        // Move the camera in the map.
        map.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));

        // The marker sits on the same position the camera is centred on, at zoom level 15.
        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.position(placePosition);

        map.addMarker(markerOptions);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When an Image is picked
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A cancelled pick, another request code or a null result all end in the no-image
            // toast.
            if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK && null != data) {
                // Get the Image from data

                Uri selectedImage = data.getData();
                // The picked content Uri is resolved to a file path through the media store's DATA
                // column.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };

                // Get the cursor
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                // Move to first row
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                pickedImagePath = cursor.getString(columnIndex);
                cursor.close();


                OutputStream outStream = null;
                File tripFolder;

                try{
                    // Optimierung des Speicherns von Bildern.
                    tripFolder = fHandler.getTripFolder(app.getCurrentSelectedTrip());
                    File source = new File(pickedImagePath);
                    // A copy goes into the trip's folder under the source file name; a copy
                    // already there under that name is kept, not overwritten.
                    File dest = new File(tripFolder+"/"+source.getName());
                    if(!dest.exists()) {
                        // Only a destination that does not yet exist is decoded with a requested
                        // size of 800 by 600 and written as JPEG at quality 80. Picking the same
                        // file again skips the write and goes straight to addImage.
                        Bitmap bitmap = ImageProcessing.decodeSampledBitmapFromUri(source.getPath(), 800, 600);
                        outStream = new FileOutputStream(dest);

                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
                    }
                    // Wenn Pfad im Datensatz noch nicht enthalten ist, wird er eingefügt.
                    if(currentPlace.addImage(dest.getAbsolutePath())){
                        gridImageAdapter.add(dest.getAbsolutePath());
                        // Setting the adapter again makes the grid redraw with the new path.
                        gridView_pictures.setAdapter(gridImageAdapter);
                    }else{
                        Toast.makeText(this, getString(R.string.duplicate_image), Toast.LENGTH_LONG).show();
                    }

                }catch(IOException e){
                    e.printStackTrace();
                    // A failed decode or write only shows an error toast; the stream is still
                    // closed in finally.
                    Toast.makeText(this, getString(R.string.error), Toast.LENGTH_LONG).show();
                }finally {
                    if (outStream != null) {
                        try {
                            outStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Trip data is saved after the copy attempt, whether or not it succeeded.
                app.saveTripData(this);

            } else {
                Toast.makeText(this, getString(R.string.no_image_picked), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any other failure, such as a null cursor from the query, only shows the error toast.
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onPause(){
        // The banner follows the activity lifecycle: paused before super.onPause, resumed after
        // super.onResume and destroyed before super.onDestroy.
        mAdView.pause();
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
        mAdView.resume();
    }

    @Override
    protected void onDestroy(){
        mAdView.destroy();
        super.onDestroy();

    }
}
