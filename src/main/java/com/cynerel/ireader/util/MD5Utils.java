/*
 * Hashes text into a fixed-length hex key, which ImageFileCache uses as a file name.
 */
package com.cynerel.ireader.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /** UTF-8 字节的 MD5，32 位小写十六进制 */
    public static String getStringMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive. %032x restores the leading zeros BigInteger
            // drops, so a digest starting with byte 0x0f still yields 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
