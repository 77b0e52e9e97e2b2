/*
 * Three independent static helpers: one checks the lock screen, one checks an email address and
 * one capitalises words.
 */
package com.elletor.donottouch.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.util.Patterns;

public class Utils {

    /**
     * True when the lock screen is secured by a PIN, pattern or password.
     */
    public static boolean isPassOrPinSet(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing keyguard service counts as no secure lock.
        return keyguardManager != null && keyguardManager.isKeyguardSecure();
    }

    /**
     * Null and empty addresses are not valid.
     */
    public static boolean isValidEmail(String email) {
        // The whole string must match the pattern, not only part of it.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Upper-cases the first letter of each word: "police siren" gives "Police Siren".
     */
    public static String capitalizer(String text) {
        // text must not be null. After each whitespace, the next character is upper-cased and the
        // rest are kept as they are, so "loud sIREN" gives "Loud SIREN".
        StringBuilder result = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            result.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return result.toString();
    }
}
