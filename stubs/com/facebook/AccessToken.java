/* Stand-in for Facebook's sign-in SDK (a sign-in service, not rebuilt): the members that this app calls. */
package com.facebook;

/** The signed-in account's token; LoginManager sets the current one. */
public class AccessToken {
    /**
     * Kept only in memory, unlike Facebook's SDK, which caches the current token across app
     * restarts.
     */
    private static AccessToken current;
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getUserId() {
        return userId;
    }
}
