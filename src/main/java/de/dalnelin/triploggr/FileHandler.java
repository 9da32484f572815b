package de.dalnelin.triploggr;

import android.content.Context;

import java.io.File;

/**
 * Keeps one folder per trip, named after the trip's id, in the app's external files directory;
 * the pictures of a trip are copied into it.
 */
public class FileHandler {

    private Context mContext;

    public FileHandler(Context c) {
        mContext = c;
    }

    public File getTripFolder(Trip trip) {
        return new File(mContext.getExternalFilesDir(null), trip.getId());
    }

    public void createTripSubFolder(Trip trip) {
        getTripFolder(trip).mkdirs();
    }
}
