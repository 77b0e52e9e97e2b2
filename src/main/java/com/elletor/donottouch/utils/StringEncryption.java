/*
 * Base64-decodes a string, then XORs each char with the key's chars repeated in turn.
 */
package com.elletor.donottouch.utils;

import android.util.Base64;

public class StringEncryption {
    public static String fromX(String source, String password) {
        return xorStrings(new String(Base64.decode(source, 0)), password);
    }

    /**
     * The key must be non-empty: with a non-empty input, an empty key makes i % kl throw
     * ArithmeticException.
     */
    static String xorStrings(String in, String key) {
        char[] input = in.toCharArray();
        char[] keyChars = key.toCharArray();
        int il = input.length;
        int kl = keyChars.length;

        char[] output = new char[il];
        for (int i = 0; i < il; i++)
            output[i] = (char) (input[i] ^ keyChars[i % kl]);

        return new String(output);
    }

}
