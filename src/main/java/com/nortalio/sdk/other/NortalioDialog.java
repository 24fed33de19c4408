/*
 * Wraps one AlertDialog that the constructor builds in full. show displays it.
 */
package com.nortalio.sdk.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * The SDK's message dialog: a confirm button with the caller's listener, and a cancel button
 * only when its text is not empty.
 */
public class NortalioDialog {
    public enum GBDialogType {
        DEFULT2
    }

    private final AlertDialog dialog;

    public NortalioDialog(Activity activity, DialogInterface.OnClickListener listener, String title, String message,
            String positive, String negative, GBDialogType type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setCancelable(false).setPositiveButton(positive, listener);
        if (!TextUtils.isEmpty(negative)) {
            // A null listener still closes the dialog when the button is pressed, so cancel does
            // nothing else.
            builder.setNegativeButton(negative, null);
        }
        // The dialog is built once. Each call to show displays this same instance.
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }
}
