/*
 * Channel SDK calls the game shell makes: init, login, pay, pause, resume.
 */
package com.tellaza.zgh5.sdk;

import org.json.JSONObject;

/**
 * The channel SDK as the game shell uses it.
 */
public interface ISdk {
    void initSDK();

    void login();

    void pay(JSONObject obj);

    void onPause();

    void onResume();
}
