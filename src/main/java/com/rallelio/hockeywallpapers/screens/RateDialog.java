/*
 * Asks the user to rate the app in a dialog that touches outside it do not close. The positive
 * button stores a rating of 5 and opens a page built from GP_MAIN_LINK plus the package name; if
 * no app can open that, it uses GP_ADDITIONAL_LINK instead. The neutral button stores 5 without
 * opening anything, while the negative button stores nothing, so PreviewActivity keeps showing its
 * rate item.
 */
package com.rallelio.hockeywallpapers.screens;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;

import com.rallelio.hockeywallpapers.R;
import com.rallelio.hockeywallpapers.preferences.AppsPrefs;
import com.rallelio.hockeywallpapers.preferences.Constants;

public class RateDialog extends DialogFragment {

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.DialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        String title = inflater.getContext().getResources().getString(R.string.rate_title);
        builder.setTitle(title);

        builder.setView(inflater.inflate(R.layout.dialog_rate, null))
                .setPositiveButton(R.string.positive_rate, new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, int id) {
                        // The rating is stored before leaving the app, so the rate item is hidden
                        // even if opening the link fails.
                        AppsPrefs.setRating(getActivity(), 5);
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GP_MAIN_LINK + getActivity().getPackageName())));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GP_ADDITIONAL_LINK + getActivity().getPackageName())));
                        }
                        onDismiss(dialog);
                    }
                })
                .setNegativeButton(R.string.negative_rate, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        onDismiss(dialog);
                    }
                })
                .setNeutralButton(R.string.neutral_rate, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        // Storing 5 here also hides the rate item, although nothing is opened.
                        AppsPrefs.setRating(getActivity(), 5);
                        onDismiss(dialog);
                    }
                });
        AlertDialog dialog = builder.create();
        // Only touches outside the dialog are ignored; the back key can still cancel it.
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
