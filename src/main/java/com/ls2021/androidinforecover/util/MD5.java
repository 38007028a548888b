/*
 * Hashes a string to lower-case hex MD5, building a new digest on each call with no shared state.
 */
package com.ls2021.androidinforecover.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5 {

    /**
     * The 32-character lower-case hex MD5 of the UTF-8 bytes, e.g. get("") is
     * "d41d8cd98f00b204e9800998ecf8427e".
     */
    public static String get(String content) {
        try {
            // A fresh MessageDigest per call, since instances are not thread-safe; UTF-8 keeps the
            // hash of non-ASCII text the same on every device.
            byte[] hash = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xff turns a byte of -1 into 255, so %02x prints ff, and %02x pads
                // 0x0a to 0a, keeping 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
