package com.vallator.tdraccount.sdk.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encoding of account fields kept on the phone. encrypt turns a value into its stored form
 * (user names and phones in the local user table); decrypt gives back the plain value to send,
 * and a value that is not in the stored form (what the user typed) is already plain and comes
 * back unchanged. null stays null.
 */
public class FieldCrypto {

    static final String PREFIX = "fc1:";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(String plain) {
        if (plain == null) {
            return plain;
        }
        return PREFIX + Base64.encodeToString(plain.getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String decrypt(String value) {
        if (value == null || !value.startsWith(PREFIX)) {
            return value;
        }
        return new String(Base64.decode(value.substring(PREFIX.length()), Base64.NO_WRAP), UTF8);
    }
}
