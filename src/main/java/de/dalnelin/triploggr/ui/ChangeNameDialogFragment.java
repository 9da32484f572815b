/*
 * Shows a single text field in an alert dialog. OK passes its text and the index back through the
 * listener captured in onAttach, and Cancel only closes.
 */
package de.dalnelin.triploggr.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import de.dalnelin.triploggr.R;

/**
 * Lets the user edit a name seeded from the "current_name" argument; the host activity receives
 * the new name with the "index" argument.
 */
public class ChangeNameDialogFragment extends DialogFragment {

    public interface NoticeDialogListener {
        /**
         * The name arrives exactly as typed, an empty string included; the index comes back
         * unchanged so the host knows which entry to rename.
         */
        void onRenameDialogPositiveClick(String name, int index);
    }

    NoticeDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener makes this cast throw ClassCastException.
        mListener = (NoticeDialogListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText editText_name = new EditText(getActivity());
        editText_name.setText(getArguments().getString("current_name"));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.change_name)
                .setView(editText_name)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The arguments are read again at click time, and a missing "index"
                        // arrives as 0.
                        mListener.onRenameDialogPositiveClick(editText_name.getText().toString(),
                                getArguments().getInt("index"));
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        return builder.create();
    }
}
