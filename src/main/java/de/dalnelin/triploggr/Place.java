/*
 * Holds one visited location: its name, longitude and latitude, a date, a list of attached image
 * paths with no duplicates, a list of notes, and one separate single note. Gson serializes a Place
 * as part of its Trip when the trip list is saved.
 */
package de.dalnelin.triploggr;

import java.util.ArrayList;
import java.util.Date;

public class Place {

    private Note note;
    private Date date;
    private ArrayList<String> attachedImageURIs;
    private ArrayList<Note> attachedNotes;
    private String locationName;
    private double longitude;
    private double latitude;

    /**
     * The date is the moment of creation.
     */
    public Place(String locationName, double longitude, double latitude) {
        this.date = new Date();
        this.attachedImageURIs = new ArrayList<>();
        this.attachedNotes = new ArrayList<>();
        this.locationName = locationName;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * The date from the argument replaces the "now" value set first, so a null argument gives a
     * null date.
     */
    public Place(String locationName, double longitude, double latitude, Date date) {
        this.date = new Date();
        this.attachedImageURIs = new ArrayList<>();
        this.attachedNotes = new ArrayList<>();
        this.locationName = locationName;
        this.date = date;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String name) {
        this.locationName = name;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Returns true only when the string was not already attached; contains compares with
     * String.equals. For example, adding "a" twice gives true and then false, and leaves one
     * entry.
     */
    public Boolean addImage(String uriString) {
        Boolean b = false;
        if (!this.attachedImageURIs.contains(uriString)) {
            this.attachedImageURIs.add(uriString);
            b = true;
        }
        return b;
    }

    /**
     * The position must be between 0 and size-1, or ArrayList throws IndexOutOfBoundsException;
     * later images shift down by one.
     */
    public void removeImage(int position) {
        this.attachedImageURIs.remove(position);
    }

    public ArrayList<String> getAttachedImages() {
        return this.attachedImageURIs;
    }

    /**
     * addNote writes only the single note field, so this list changes only through the reference
     * returned here.
     */
    public ArrayList<Note> getAttachedNotes() {
        return this.attachedNotes;
    }

    /**
     * Sets the single note of this place, replacing any previous one.
     * @param note the note that is being set
     */
    public void addNote(Note note) {

        this.note = note;
    }

    public Note getNote() {
        return this.note;
    }
}
