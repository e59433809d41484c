package org.syvetra.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Iterator;

/**
 * String helpers.
 */
public final class StringUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private StringUtil() {
    }

    /**
     * Digests a password with the given MessageDigest algorithm (for example "SHA") and returns
     * the digest as lower-case hex. The password's UTF-8 bytes are digested without salt, which is
     * what Spring Security's ShaPasswordEncoder compares against.
     *
     * @param password the clear-text password
     * @param algorithm a MessageDigest algorithm name
     * @return the lower-case hex digest
     * @throws IllegalArgumentException when the algorithm is unknown
     */
    public static String encodePassword(String password, String algorithm) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("Unknown digest algorithm: " + algorithm, e);
        }
        byte[] digest;
        try {
            digest = md.digest(password.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new IllegalStateException(e);
        }
        char[] out = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            out[2 * i] = HEX[(digest[i] >> 4) & 0x0f];
            out[2 * i + 1] = HEX[digest[i] & 0x0f];
        }
        return new String(out);
    }

    /**
     * Joins the elements' string values with a separator, in iteration order.
     *
     * @param items the elements; null gives ""
     * @param separator put between two elements
     * @return the joined text
     */
    public static String join(Collection<?> items, String separator) {
        if (items == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Iterator<?> it = items.iterator(); it.hasNext();) {
            sb.append(String.valueOf(it.next()));
            if (it.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }
}
