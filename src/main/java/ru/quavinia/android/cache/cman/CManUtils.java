/*
 * Hashing helper whose md5 turns text into a lower-case hex MD5 string, which API.buildCommand
 * uses as the "sig" of each command.
 */
package ru.quavinia.android.cache.cman;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CManUtils {

    /**
     * MD5 of the UTF-8 bytes of the text, as 32 lower-case hex digits (the request signature).
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Encoding as UTF-8 makes the digest independent of the platform's default charset.
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff maps the signed byte to 0..255, so %02x always writes two
                // digits; for example, byte -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Java platforms must support both MD5 and UTF-8, so these checked exceptions are
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
