/* Stand-in for the channel SDK (a sign-in and billing service, not rebuilt): the members that this app calls. */
package com.mayisdk.msdk.api.listener;

import android.os.Bundle;

public interface ZSResultListener {
    void onSuccess(Bundle extra);

    void onFailture(String error);
}
