/*
 * Holds the enum that tags every Result with the call it answers.
 */
package com.nortalio.sdk.callback;

public class GBConstants {
    /** Which call a Result answers. */
    public enum GBCallbackType {
        INIT, LOGIN, PAY
    }
}
