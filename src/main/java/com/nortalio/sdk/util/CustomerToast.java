/*
 * Shows short toasts from literal text or from a string resource id. An id of 0 makes getString
 * throw Resources.NotFoundException.
 */
package com.nortalio.sdk.util;

import android.content.Context;
import android.widget.Toast;

public class CustomerToast {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int stringId) {
        showToast(context, context.getString(stringId));
    }
}
