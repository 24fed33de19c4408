/*
 * The base answer that every IGBCallback receives: which call it answers, a numeric code, a status
 * word and a message.
 */
package com.nortalio.sdk.callback;

/**
 * One answer of the SDK. Code 0 is success.
 */
public class Result {
    private GBConstants.GBCallbackType type;
    /**
     * An int field starts at 0, which reads as success, so a Result whose code was never set looks
     * successful.
     */
    private int code;
    /**
     * GBHttpHelper.fill derives this from the code: "success" for 0, "fail" otherwise. It is never
     * read from the platform's answer.
     */
    private String status;
    private String message;

    public GBConstants.GBCallbackType getType() {
        return type;
    }

    public void setType(GBConstants.GBCallbackType type) {
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
