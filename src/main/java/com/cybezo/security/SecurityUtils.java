/*
 * Hashes a string with MD5 or SHA-512 and returns the digest as lowercase hex. It returns null for
 * null or empty input, or when the platform lacks the algorithm.
 */
package com.cybezo.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtils {

    public static String md5(String info) {
        return hash(info, "MD5");
    }

    private static String hash(String info, String alog) {
        if (info == null || info.length() <= 0) {
            return null;
        } else {
            try {
                MessageDigest e = MessageDigest.getInstance(alog);
                // getBytes() uses the platform default charset, so the same text can give
                // different digests on systems whose default charset differs.
                e.update(info.getBytes());
                byte[] digest = e.digest();
                StringBuilder builder = new StringBuilder();

                for (int i = 0; i < digest.length; ++i) {
                    // Masking with 255 turns a signed byte into 0–255. A one-digit result gets a
                    // leading '0', so 0x0a becomes "0a" and every byte takes two characters: 32
                    // for MD5 and 128 for SHA-512.
                    String hexString = Integer.toHexString(digest[i] & 255);
                    if (hexString.length() == 1) {
                        builder.append('0');
                    }

                    builder.append(hexString);
                }

                return builder.toString();
            } catch (NoSuchAlgorithmException ex) {
                ex.printStackTrace();
                return null;
            }
        }
    }

    public static String sha512(String info) {
        return hash(info, "SHA-512");
    }
}
