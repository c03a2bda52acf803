/*
 * Builds the consent prompt as an AlertDialog in DialogTheme with a message and one button. The
 * fragment is made non-cancelable, and the button's listener writes consent through AppsPrefs
 * before it calls the host, so clickBtnOk runs with the preference already stored.
 */
package com.rallelio.hockeywallpapers.screens;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.rallelio.hockeywallpapers.R;
import com.rallelio.hockeywallpapers.preferences.AppsPrefs;

/**
 * Consent dialog. It closes only through OK, which stores the consent and tells the host, which
 * must implement GDPR_DialogListener.
 */
public class GDPR_Dialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set on the fragment, which passes it to the dialog it wraps, so a back press does not
        // close it.
        setCancelable(false);
        return new AlertDialog.Builder(requireActivity(), R.style.DialogTheme)
                .setMessage(R.string.gdpr_message)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppsPrefs.setGDPR(requireActivity());
                        ((GDPR_DialogListener) requireActivity()).clickBtnOk();
                    }
                })
                .create();
    }
}
