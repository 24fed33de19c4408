/*
 * Whole-string checks of a login form's password and mail. A null input gives false.
 */
package com.nortalio.sdk.util;

import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern PASSWORD = Pattern.compile("[A-Za-z0-9]{6,20}");
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

    /** 6 to 20 letters or digits. */
    public static boolean checkPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }
}
