/*
 * Shows a modal alert inside a DialogFragment that says no rewarded ad is available, using the
 * dialog_no_rewarded_ad layout under a fixed title with a single OK button.
 */
package com.rallelio.hockeywallpapers.screens;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;

import com.rallelio.hockeywallpapers.R;

public class NoRewardedAdDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity throws IllegalStateException when the fragment is not attached, so the
        // dialog is only built while hosted.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.DialogTheme);
        LayoutInflater mLayoutInflater = getActivity().getLayoutInflater();

        builder.setTitle(mLayoutInflater.getContext().getResources().
                        getString(R.string.no_rewarded_ad_title))
                .setView(mLayoutInflater.inflate(R.layout.dialog_no_rewarded_ad, null))
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the dialog to this fragment's onDismiss; AlertDialog also closes
                        // itself after a button click.
                        onDismiss(dialog);
                    }
                });

        AlertDialog dialog = builder.create();
        // Touches outside the dialog do not close it; the back key still cancels it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
