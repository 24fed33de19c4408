/* Stand-in for Facebook's sign-in SDK (a sign-in service, not rebuilt): the members that this app calls. */
package com.facebook;

public abstract class ProfileTracker {
    /**
     * Never called here; Facebook's tracker calls it when the current profile changes.
     */
    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
    }
}
