/*
 * Computes MD5 digests of strings or byte arrays and returns either the full 16-byte digest, an
 * 8-byte middle slice of it, or a lowercase hex string. Every method shares one lazily created
 * MessageDigest kept in a static field. Each digest call is made while holding a lock on that same
 * instance, because a MessageDigest keeps internal state between update and digest calls. Null or
 * empty input returns null, or "" from md5Hex, before any digest is created. If the platform has
 * no MD5 provider, getDigest returns null and each caller turns that into an IllegalAccessError.
 */
package com.melnodex.child.story.digest;

import com.melnodex.base.log.AppLog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * Shared by all methods. digest() resets the object after each call, so the same instance can
     * be reused for the next hash without clearing it first.
     */
    private static MessageDigest digest;

    /**
     * Synchronized so that only one instance is ever cached. Callers guard digest() on it by
     * synchronizing on the instance itself.
     */
    private static synchronized MessageDigest getDigest() {
        if (digest == null) {
            try {
                // JCA algorithm names are case-insensitive, so "md5" resolves to the standard MD5
                // provider.
                digest = MessageDigest.getInstance("md5");
            } catch (NoSuchAlgorithmException e) {
                AppLog.logException(e);
                // The field stays null here, so a later call tries getInstance again instead of
                // caching the failure.
                return null;
            }
        }
        return digest;
    }

    public static byte[] md5HalfBytesOf(String s) {
        if (s == null || s.length() == 0) {
            return null;
        }

        MessageDigest digest = getDigest();
        if (digest == null) {
            throw new IllegalAccessError("no md5 algorithm");
        }

        byte[] md5;
        synchronized (digest) {
            // getBytes() with no argument encodes with the platform default charset. A non-ASCII
            // string can therefore hash differently on platforms with different defaults; the
            // WithCharset variants fix the encoding.
            md5 = digest.digest(s.getBytes());
        }
        // The copy takes digest indexes 4 through 11, dropping the first 4 and last 4 of the 16
        // bytes.
        byte[] half = new byte[8];

        // 取md5结果中间的8个字节
        System.arraycopy(md5, 4, half, 0, 8);

        return half;
    }


    /**
     * Masking with 0xFF turns each signed byte into 0 to 255 before formatting, and single digits
     * get a leading zero. For example, byte -1 becomes "ff" and byte 10 becomes "0a", giving 32
     * characters in total.
     */
    public static String md5Hex(String s) {
        byte[] md5 = md5Bytes(s);

        if (md5 == null) {
            return "";
        }

        String hex = "";

        String cur;

        for (byte b : md5) {
            cur = Integer.toHexString(b & 0xFF);
            if (cur.length() == 1) {
                cur = "0" + cur;
            }

            hex += cur;
        }

        return hex;
    }

    public static byte[] md5Bytes(String s) {
        if (s == null || s.length() == 0) {
            return null;
        }

        MessageDigest digest = getDigest();
        if (digest == null) {
            throw new IllegalAccessError("no md5 algorithm");
        }

        synchronized (digest) {
            return digest.digest(s.getBytes());
        }
    }

    public static byte[] md5HalfWithCharset(String s, String charset)
            throws UnsupportedEncodingException {
        if (s == null || s.length() == 0) {
            return null;
        }

        MessageDigest digest = getDigest();
        if (digest == null) {
            throw new IllegalAccessError("no md5 algorithm");
        }

        byte[] md5;
        synchronized (digest) {
            // An unknown charset name throws UnsupportedEncodingException here, while the lock is
            // held and before any bytes are hashed.
            md5 = digest.digest(s.getBytes(charset));
        }
        byte[] half = new byte[8];

        // 取md5结果中间的8个字节
        System.arraycopy(md5, 4, half, 0, 8);

        return half;
    }

    public static byte[] md5BytesWithCharset(String s, String charset)
            throws UnsupportedEncodingException {
        if (s == null || s.length() == 0) {
            return null;
        }

        MessageDigest digest = getDigest();
        if (digest == null) {
            throw new IllegalAccessError("no md5 algorithm");
        }
        synchronized (digest) {
            return digest.digest(s.getBytes(charset));
        }
    }

    public static byte[] md5HalfOfBytes(byte[] b) {
        if (b == null || b.length == 0) {
            return null;
        }

        MessageDigest digest = getDigest();
        if (digest == null) {
            throw new IllegalAccessError("no md5 algorithm");
        }

        byte[] md5;
        synchronized (digest) {
            md5 = digest.digest(b);
        }
        byte[] half = new byte[8];

        // 取md5结果中间的8个字节
        System.arraycopy(md5, 4, half, 0, 8);

        return half;
    }

    public static byte[] md5Bytes(byte[] b) {
        if (b == null || b.length == 0) {
            return null;
        }

        MessageDigest digest = getDigest();
        if (digest == null) {
            throw new IllegalAccessError("no md5 algorithm");
        }

        synchronized (digest) {
            return digest.digest(b);
        }
    }
}
