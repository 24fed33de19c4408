/*
 * Sends blocking HTTP GET and POST requests and returns the response body as a string. Both
 * methods follow the same steps: open the connection, set a 10 s connect timeout and a 5 s read
 * timeout, require status 200, then read the whole body through getStringFromInputStream. Any
 * failure, including a non-200 status, is caught and printed, so callers see only a null return.
 */
package com.tellaza.zgh5.net;

import android.accounts.NetworkErrorException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtils {

    /**
     * Sends data as the raw request body, encoded with the platform default charset, and sets no
     * Content-Type header. For example, a 404 reply throws NetworkErrorException inside the try;
     * the catch swallows it, leaving response null.
     */
    public static String post(String url, String data) {
        HttpURLConnection urlConnection = null;
        String response = null;
        try {
            URL urlObj = new URL(url);
            urlConnection = (HttpURLConnection) urlObj.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(10000);
            // Must be set before getOutputStream, which otherwise throws a ProtocolException.
            urlConnection.setDoOutput(true);

            OutputStream outStream = urlConnection.getOutputStream();
            outStream.write(data.getBytes());
            outStream.flush();
            outStream.close();

            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                response = getStringFromInputStream(inputStream);
            } else {
                throw new NetworkErrorException("response status is " + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure. On success the body has already been fully read
            // when the connection is released.
            if (urlConnection != null) urlConnection.disconnect();
        }

        return response;
    }

    public static String get(String url) {
        HttpURLConnection urlConnection = null;
        String response = null;
        try {
            URL urlObj = new URL(url);
            urlConnection = (HttpURLConnection) urlObj.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(10000);

            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                response = getStringFromInputStream(inputStream);
            } else {
                throw new NetworkErrorException("response status is " + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }

        return response;
    }

    // 从流中获取字符串
    private static String getStringFromInputStream(InputStream is)
            throws IOException {

        // Reads in 1 KB chunks until end of stream and closes the stream itself, so callers must
        // not reuse it. The bytes are decoded with the default charset by
        // ByteArrayOutputStream.toString().
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;

        while ((len = is.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }

        is.close();
        String result = bos.toString();
        bos.close();
        return result;
    }
}
