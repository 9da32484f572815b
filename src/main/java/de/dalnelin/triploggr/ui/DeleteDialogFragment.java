/*
 * Builds a message-only alert dialog. The Delete button hands this fragment itself to the host,
 * which reads any arguments it needs from it.
 */
package de.dalnelin.triploggr.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import de.dalnelin.triploggr.R;

/**
 * Asks to confirm a deletion with the "deleteMessage" argument; the host activity receives the
 * confirmation with this dialog, whose "index" argument names what to delete.
 */
public class DeleteDialogFragment extends DialogFragment {

    public interface NoticeDialogListener {
        /**
         * Passing the fragment instead of an index lets one host callback serve each caller that
         * sets its own arguments, as the tab strip and the trip options both do.
         */
        void onDeleteDialogPositiveClick(DialogFragment dialog);
    }

    NoticeDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement the listener.
        mListener = (NoticeDialogListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getArguments().getString("deleteMessage"))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // DeleteDialogFragment.this names the fragment; a plain this here would be
                        // the click listener.
                        mListener.onDeleteDialogPositiveClick(DeleteDialogFragment.this);
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        return builder.create();
    }
}
