/*
 * Cordova entry activity that opens the app's web page.
 */
package com.bradavan.huajideng;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate reads the Cordova config that fills launchUrl, so it must run before
        // loadUrl.
        super.onCreate(savedInstanceState);
        // Set by <content src="index.html" /> in config.xml
        loadUrl(launchUrl);
    }
}
