/*
 * A Result that carries the logged-in user's id and name. GBHttpHelper.login sets its type to
 * LOGIN, and fills both fields only when the code is 0.
 */
package com.nortalio.sdk.callback;

public class LoginResult extends Result {
    private String userId;
    private String userName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // String concatenation prints unset fields as the text null.
        return "LoginResult{code=" + getCode() + ", message=" + getMessage() + ", userId=" + userId
                + ", userName=" + userName + "}";
    }
}
