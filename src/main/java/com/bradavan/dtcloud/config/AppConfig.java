/*
 * Static settings: an app id read once at class load, and a fixed id.
 */
package com.bradavan.dtcloud.config;

import com.bradavan.dtcloud.DtCloudManager;

public class AppConfig {

    public static String appId = DtCloudManager.getAppId();
    public static String fixedId = "10000000001";
}
