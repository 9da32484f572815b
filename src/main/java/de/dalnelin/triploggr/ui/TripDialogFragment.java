/*
 * Shows a three-button dialog. Rename and Delete each build a new argument bundle from this
 * dialog's own arguments and show the next dialog through the same fragment manager, so that
 * dialog attaches to the same activity, which must implement both listeners. This dialog keeps no
 * listener of its own.
 */
package de.dalnelin.triploggr.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import de.dalnelin.triploggr.R;

/**
 * Offers the options for a trip, "tripMessage": renaming opens ChangeNameDialogFragment seeded
 * with "tripName", deleting opens DeleteDialogFragment with "deleteMessage"; both carry "index".
 */
public class TripDialogFragment extends DialogFragment {

    /**
     * The host answers the rename and delete dialogs that this dialog opens.
     */
    public interface NoticeDialogListener extends ChangeNameDialogFragment.NoticeDialogListener,
            DeleteDialogFragment.NoticeDialogListener {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The bundle is final so the click handlers can read it later, and each of them copies
        // only the values its next dialog needs.
        final Bundle tripArgs = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(tripArgs.getString("tripMessage"))
                .setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Bundle args = new Bundle();
                        args.putString("current_name", tripArgs.getString("tripName"));
                        // The index passes through unchanged, so the rename callback names the
                        // same trip that was long-pressed.
                        args.putInt("index", tripArgs.getInt("index"));
                        showDialog(new ChangeNameDialogFragment(), args, "change");
                    }
                })
                .setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Bundle args = new Bundle();
                        // The confirm dialog shows this text as its message and hands itself to
                        // the host, which reads the index from it.
                        args.putString("deleteMessage", tripArgs.getString("deleteMessage"));
                        args.putInt("index", tripArgs.getInt("index"));
                        showDialog(new DeleteDialogFragment(), args, "delete");
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    private void showDialog(DialogFragment dialog, Bundle args, String tag) {
        dialog.setArguments(args);
        // getFragmentManager is the manager that holds this dialog, so the new dialog's onAttach
        // casts that same activity to its listener.
        dialog.show(getFragmentManager(), tag);
    }
}
