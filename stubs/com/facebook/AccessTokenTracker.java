/* Stand-in for Facebook's sign-in SDK (a sign-in service, not rebuilt): the members that this app calls. */
package com.facebook;

public abstract class AccessTokenTracker {
    /**
     * Never called here; Facebook's tracker calls it on each token change.
     */
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
    }
}
