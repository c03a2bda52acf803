package com.rallelio.hockeywallpapers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: the README's start command. Launches the app as Android's launcher does, under
 * Robolectric (the host here, there being no device), lets the splash delay run and prints the
 * screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Harness.launch().get();
        String launcher = activity.getClass().getSimpleName();
        System.out.println("Started " + launcher);

        Harness.idle(5000);

        Intent next = Harness.nextStarted(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (next != null) {
            System.out.println("After the splash: " + next.getComponent().getShortClassName());
        } else if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("After the splash: a dialog saying \"" + message.getText() + "\"");
        } else {
            System.out.println("Still on " + launcher);
        }
    }
}
