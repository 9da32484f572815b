package de.dalnelin.triploggr;

/**
 * A text note attached to a place; it is stored with the trip data.
 */
public class Note {

    private String title;
    private String text;

    public Note(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
