/* Stand-in for Facebook's sign-in SDK (a sign-in service, not rebuilt): the members that this app calls. */
package com.facebook;

import java.net.HttpURLConnection;

/** A response with no error, whose connection reports 200. */
public class GraphResponse {

    public FacebookException getError() {
        return null;
    }

    public HttpURLConnection getConnection() {
        return new HttpURLConnection(null) {
            @Override
            public int getResponseCode() {
                return HTTP_OK;
            }

            @Override
            public void connect() {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
    }
}
