/* Stand-in for Facebook's sign-in SDK (a sign-in service, not rebuilt): the members that this app calls. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
