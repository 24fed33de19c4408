/* Stand-in for Facebook's sign-in SDK (a sign-in service, not rebuilt): the members that this app calls. */
package com.facebook.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Random;

/**
 * Signs in the device's stand-in Facebook account (an id kept in the app's preferences) and
 * answers onSuccess, posted to the main thread, to the registered callback.
 */
public class LoginManager {
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Shows no sign-in screen and ignores the permissions. Facebook's SDK opens its login screen
     * and answers only after the CallbackManager gets the activity result.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        SharedPreferences prefs = fragment.getActivity().getSharedPreferences("facebook_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("id", "");
        if (id.isEmpty()) {
            id = String.valueOf(100000000000000L + new Random().nextInt(Integer.MAX_VALUE));
            prefs.edit().putString("id", id).commit();
        }
        final AccessToken token = new AccessToken(id);
        AccessToken.setCurrentAccessToken(token);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
