/*
 * Formats the current time to the millisecond in the US locale, building a new formatter on each
 * call.
 */
package com.bradavan.dtcloud.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
