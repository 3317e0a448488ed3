/*
 * Keeps its message in the arguments, so a recreated dialog gets it back, while the key listener
 * lives only in a field and is lost when the fragment is recreated.
 */
package com.garlavo.etn.ui.fragment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Indeterminate progress dialog with the message of the "progress_message" argument.
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String KEY_MESSAGE = "progress_message";

    private DialogInterface.OnKeyListener onKeyListener;

    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        this.onKeyListener = onKeyListener;
        // Before the dialog exists, the listener is only stored and onCreateDialog applies it;
        // once the dialog exists, it is applied at once as well.
        if (getDialog() != null) {
            getDialog().setOnKeyListener(onKeyListener);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        // Without arguments the dialog shows no message.
        if (getArguments() != null) {
            dialog.setMessage(getArguments().getString(KEY_MESSAGE));
        }
        dialog.setOnKeyListener(onKeyListener);
        return dialog;
    }
}
