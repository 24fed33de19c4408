/* Stand-in for the channel SDK (a sign-in and billing service, not rebuilt): the members that this app calls. */
package com.mayisdk.msdk.api.listener;

import android.os.Bundle;

/** The channel's answers; code 1 is success. */
public interface TgPlatFormListener {
    void InitCallback(int code, Bundle bundle);

    void LoginCallback(int code, Bundle bundle);

    void ChangeAccountCallback(int code, Bundle bundle);

    void payCallback(int code, Bundle bundle);

    void ExitCallback(int code, Bundle bundle);

    void LoginOutCallback(int code, Bundle bundle);
}
