/*
 * Stores and reads SDK state in the private SharedPreferences file "dtcloud": a uid, a token and a
 * valid-package flag, each under its own fixed key. The typed setters and getters delegate to
 * saveString, saveBoolean, readString and readBoolean, which open the same file on every call.
 * Writes use commit, so each value is written to storage before the setter returns.
 */
package com.bradavan.dtcloud.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PackageValidator {

    public static void setUid(Context context, String uid) {
        saveString(context, "key_uid", uid);
    }

    public static void saveString(Context context, String key, String content) {
        SharedPreferences.Editor editor = context.getSharedPreferences("dtcloud", Context.MODE_PRIVATE).edit();
        editor.putString(key, content);
        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

    public static void saveBoolean(Context context, String key, boolean content) {
        SharedPreferences.Editor editor = context.getSharedPreferences("dtcloud", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, content);
        editor.commit();
    }

    public static void setValidPackage(Context context, boolean flag) {
        saveBoolean(context, "key_valid_package", flag);
    }

    public static boolean isValidPackage(Context context) {
        // Reports false until setValidPackage has stored a value.
        return readBoolean(context, "key_valid_package", false);
    }

    public static String getUid(Context context) {
        // Returns an empty string, never null, when no uid has been saved.
        return readString(context, "key_uid", "");
    }

    public static String readString(Context context, String key, String defValue) {
        // If the key holds a non-string value, SharedPreferences throws ClassCastException.
        return context.getSharedPreferences("dtcloud", Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void setToken(Context context, String token) {
        saveString(context, "key_token", token);
    }

    public static boolean readBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences("dtcloud", Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static String getToken(Context context) {
        return readString(context, "key_token", "");
    }
}
