/* Stand-in for Facebook's sign-in SDK (a sign-in service, not rebuilt): the members that this app calls. */
package com.facebook;

import android.content.Intent;

/** The stand-in's sign-in answers without another screen, so there is no result to take. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false, where Facebook's manager returns true for a result it handles.
                    return false;
                }
            };
        }
    }
}
