/*
 * The pair of methods through which every SDK outcome reaches a caller.
 */
package com.nortalio.sdk.callback;

/**
 * Receives the SDK's results.
 */
public interface IGBCallback {
    void onResponse(Result result);

    void onError(Exception exception);
}
