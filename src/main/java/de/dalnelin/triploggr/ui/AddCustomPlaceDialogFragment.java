/*
 * Builds the dialog by hand: a name field, a date picker and a 24-hour time picker stacked in a
 * vertical layout. The layout sits in a scroll view so the tall pickers still fit small screens.
 * Only OK reports anything; it reads the pickers at click time and rebuilds the point from the
 * arguments, while Cancel just closes.
 */
package de.dalnelin.triploggr.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.google.android.gms.maps.model.LatLng;

import de.dalnelin.triploggr.R;

/**
 * Lets the user name a long-pressed point, seeded from "place_name", and pick the date and time of
 * the visit; the host activity receives them with the point from "lat" and "lng".
 */
public class AddCustomPlaceDialogFragment extends DialogFragment {

    /**
     * The host activity implements this; month is DatePicker's zero-based month, so January
     * arrives as 0, and hour runs from 0 to 23.
     */
    public interface NoticeDialogListener {
        void onAddCustomPlaceDialogPositiveClick(LatLng position, String name, int year, int month,
                                                 int day, int hour, int minute);
    }

    NoticeDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the activity does not implement the listener, so
        // a wrong host fails on attach rather than on the first click.
        mListener = (NoticeDialogListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must be set before show; without a bundle the reads below throw
        // NullPointerException.
        final Bundle args = getArguments();
        final EditText editText_name = new EditText(getActivity());
        editText_name.setText(args.getString("place_name"));
        final DatePicker datePicker = new DatePicker(getActivity());
        final TimePicker timePicker = new TimePicker(getActivity());
        timePicker.setIs24HourView(true);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(editText_name);
        layout.addView(datePicker);
        layout.addView(timePicker);
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(layout);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.add_this_place)
                .setView(scrollView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Values are read when OK is pressed, so the listener gets the pickers'
                        // final state; a missing "lat" or "lng" is read as 0.0.
                        mListener.onAddCustomPlaceDialogPositiveClick(
                                new LatLng(args.getDouble("lat"), args.getDouble("lng")),
                                editText_name.getText().toString(), datePicker.getYear(),
                                datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        return builder.create();
    }
}
