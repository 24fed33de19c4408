/*
 * Five void callbacks, one for each page request, that the host activity implements.
 */
package com.tellaza.zgh5.jni;

import org.json.JSONObject;

/**
 * The page's calls that the host activity answers. Each takes the JSONObject that
 * JniTool.stringToJson makes from the page's argument, which may be null.
 */
public interface IJni {
    void loginState(JSONObject values);

    void login(JSONObject values);

    void pay(JSONObject values);

    void enterGame(JSONObject values);

    void report(JSONObject values);
}
