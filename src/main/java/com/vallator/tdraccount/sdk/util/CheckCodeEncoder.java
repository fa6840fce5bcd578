package com.vallator.tdraccount.sdk.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Encodes a check code as the lower-case hex MD5 digest of its UTF-8 bytes.
 */
public class CheckCodeEncoder {

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
