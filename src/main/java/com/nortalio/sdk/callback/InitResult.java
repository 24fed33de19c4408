/*
 * A Result that its constructor types INIT and that carries the access token, which
 * GBHttpHelper.init copies from the answer only when the code is 0.
 */
package com.nortalio.sdk.callback;

public class InitResult extends Result {
    private String accessAoken;

    public InitResult() {
        setType(GBConstants.GBCallbackType.INIT);
    }

    public String getAccessAoken() {
        return accessAoken;
    }

    public void setAccessAoken(String accessAoken) {
        this.accessAoken = accessAoken;
    }
}
