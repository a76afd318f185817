/*
 * Encrypts text for the SDK. encrypt takes the key from DtCloudManager.getAppKey() and passes the
 * text to encryptWithKey. That method runs AES in CBC mode with PKCS5 padding over the UTF-8
 * bytes, using the shared iv array, and Base64-encodes the result. encrypt then strips all
 * whitespace, so the returned ciphertext is one unbroken line.
 */
package com.bradavan.dtcloud.util;

import android.util.Base64;

import com.bradavan.dtcloud.DtCloudManager;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    /**
     * Read again on every encryptWithKey call, so a change to this array affects all later
     * encryptions; its 16 bytes match the AES block size that CBC requires for an IV.
     */
    public static byte[] iv = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static String encrypt(String content) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String encrypt = encryptWithKey(content, DtCloudManager.getAppKey());
        return removeWhitespace(encrypt);
    }

    public static String encryptWithKey(String content, String key) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] plain = content.getBytes("UTF-8");
        IvParameterSpec ivPs = new IvParameterSpec(iv);
        // The key's UTF-8 bytes are used as-is, so they must be 16, 24 or 32 bytes long or
        // cipher.init throws InvalidKeyException.
        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivPs);
        byte[] result = cipher.doFinal(plain);
        // Base64.DEFAULT wraps output every 76 characters and ends it with a newline, which is why
        // encrypt passes the result through removeWhitespace.
        return Base64.encodeToString(result, Base64.DEFAULT);
    }

    public static String removeWhitespace(String content) {
        if (content != null) {
            // Because \s* also matches empty strings, which are replaced by nothing, the net
            // effect is deleting every whitespace run, e.g. "ab\ncd\n" becomes "abcd".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(content);
            content = m.replaceAll("");
        } else {
            // A null input yields an empty string, so callers never receive null.
            content = "";
        }
        return content;
    }
}
