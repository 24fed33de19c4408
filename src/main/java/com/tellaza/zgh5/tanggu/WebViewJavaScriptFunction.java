/*
 * Callback the page triggers through the web view, identified by a string tag.
 */
package com.tellaza.zgh5.tanggu;

/**
 * The type of the object registered in the web view for the page to call.
 */
public interface WebViewJavaScriptFunction {
    void onJsFunctionCalled(String tag);
}
