/*
 * Computes MD5 digests as 32-character lowercase hex strings, either from a string's UTF-8 bytes
 * or from raw bytes. saltedMd5 puts the bytes returned by getSalt in front of the input and hashes
 * the result through md5Bytes. Any failure in hashing is printed and reported as a null result
 * instead of an exception.
 */
package com.bradavan.dtcloud.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5(String content) {
        byte[] hash = null;
        try {
            hash = MessageDigest.getInstance("MD5").digest(
                    content.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        // An MD5 digest is 16 bytes, and each byte becomes two hex digits, so the capacity is 32.
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Integer.toHexString drops leading zeros, so a byte below 0x10 gets a "0" prepended,
            // e.g. 0x0A gives "a", which is padded to "0a".
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    public static String md5Bytes(byte[] bytes) {
        byte[] hash = null;
        try {
            hash = MessageDigest.getInstance("MD5").digest(bytes);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    private static final byte[] getSalt() {
        return new byte[]{ /* SALT_PLACEHOLDER */ };
    }

    public static String saltedMd5(byte[] bytes) {
        byte[] salt = getSalt();
        // The salt comes first, then the input: with a 4-byte salt and 3 input bytes, the salt
        // fills indices 0 to 3 and the input fills 4 to 6.
        byte[] newBytes = new byte[bytes.length + salt.length];
        System.arraycopy(salt, 0, newBytes, 0, salt.length);
        System.arraycopy(bytes, 0, newBytes, salt.length, bytes.length);
        // Returns null whenever md5Bytes fails.
        String md5Sum = md5Bytes(newBytes);
        return md5Sum;
    }

}
