/*
 * Keeps app-wide state for the process: the list of trips, the trip and place the user has
 * selected (each as an object and as a list position), and three shared date formats. saveTripData
 * writes the whole trip list as one Gson JSON string into a private SharedPreferences file.
 * Because getTripList hands out the live list, callers change trips in place and then call
 * saveTripData to store those changes.
 */
package de.dalnelin.triploggr;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ApplicationData extends Application {
	
	/**
	 * The selected object and its position have separate setters, and nothing here keeps them in
	 * step, so callers set both.
	 */
	private Trip currentSelectedTrip;
	private Place currentSelectedPlace;
	private int currentSelectedTripPosition;
	private int currentSelectedPlacePosition;
	
	private ArrayList<Trip> tripList = new ArrayList<>();

	final String TRIP_PREF="trip data";
	
	/**
	 * These are static so that other classes share one instance of each pattern; both list
	 * adapters read displayDateFormat.
	 */
	public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyy-MM-dd", Locale.ENGLISH);
	public static SimpleDateFormat displayDateFormat = new SimpleDateFormat("EEE, MMM d", Locale.ENGLISH);
	public static SimpleDateFormat complexDateFormat = new SimpleDateFormat("MMM d, yyyy, h:mm:ss a", Locale.ENGLISH);
	
	public String getPrefKey(){
		return TRIP_PREF;
	}
	
	public Trip getCurrentSelectedTrip() {
		return currentSelectedTrip;
	}

	public void setCurrentSelectedTrip(Trip currentSelectedTrip) {
		this.currentSelectedTrip = currentSelectedTrip;
	}
	
	public int getCurrentSelectedTripPosition() {
		return currentSelectedTripPosition;
	}

	public void setCurrentSelectedTripPosition(int currentSelectedTripPosition) {
		this.currentSelectedTripPosition = currentSelectedTripPosition;
	}
	
	public Place getCurrentSelectedPlace() {
		return currentSelectedPlace;
	}

	public void setCurrentSelectedPlace(Place currentSelectedPlace) {
		this.currentSelectedPlace = currentSelectedPlace;
	}
	
	public int getCurrentSelectedPlacePosition() {
		return currentSelectedPlacePosition;
	}

	public void setCurrentSelectedPlacePosition(int currentSelectedPlacePosition) {
		this.currentSelectedPlacePosition = currentSelectedPlacePosition;
	}

	/**
	 * Returns the stored list itself, not a copy, so edits made through it are written by the next
	 * saveTripData call.
	 */
	public ArrayList<Trip> getTripList() {
		return tripList;
	}

	public void setTripList(ArrayList<Trip> tripList) {
		this.tripList = tripList;
	}
	
	/**
	 * Each call serializes the whole list and replaces the previous "tripObjects" value; an empty
	 * list is stored as "[]". commit writes to disk before returning, so a save has finished by
	 * the time this method returns.
	 */
	public void saveTripData(Context context){
		Gson gson = new Gson();

		String tripJSON = gson.toJson(tripList);

		SharedPreferences tripData = context.getSharedPreferences(getPrefKey(),Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = tripData.edit();

		prefsEditor.putString("tripObjects", tripJSON);
		prefsEditor.commit();
		
	}
	
	
}
