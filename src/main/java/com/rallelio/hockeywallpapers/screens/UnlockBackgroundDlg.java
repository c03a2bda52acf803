/*
 * Builds a titled AlertDialog in DialogTheme. The positive button hands control to the host
 * activity's unlockBgByAd, and the negative button has no listener, so it only closes the dialog;
 * unlike the consent dialog, this one stays cancelable.
 */
package com.rallelio.hockeywallpapers.screens;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.rallelio.hockeywallpapers.R;

/**
 * Offers to unlock a locked wallpaper by watching a rewarded video. The host must implement
 * UnlockBackgroundDlgListener.
 */
public class UnlockBackgroundDlg extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity(), R.style.DialogTheme)
                .setTitle(R.string.unlock_title)
                .setMessage(R.string.unlock_message)
                .setPositiveButton(R.string.unlock_watch, new DialogInterface.OnClickListener() {
                    // Throws ClassCastException when the host does not implement the listener, and
                    // requireActivity throws once the fragment is detached.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((UnlockBackgroundDlgListener) requireActivity()).unlockBgByAd();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
