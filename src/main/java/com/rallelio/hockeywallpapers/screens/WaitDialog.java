package com.rallelio.hockeywallpapers.screens;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.rallelio.hockeywallpapers.R;

/**
 * Shown while an image is prepared for sharing; the task that shows it dismisses it.
 */
public class WaitDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy restored in a recreated screen has no task left to dismiss it.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireActivity(), R.style.DialogTheme);
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setIndeterminate(true);
        setCancelable(false);
        return dialog;
    }
}
