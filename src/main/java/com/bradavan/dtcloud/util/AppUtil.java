/*
 * Reads the app's version name from the package manager, and returns an empty string instead of
 * throwing when the lookup fails.
 */
package com.bradavan.dtcloud.util;

import android.content.Context;

public class AppUtil {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }
}
