/*
 * Bridges native code to JavaScript: a Cordova call stores its callback, and the static CallJs
 * later pushes string messages through it, but only after a "dtInit" action has been seen.
 */
package org.apache.cordova.dtcore;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class DtNativeCallJsPlugin extends CordovaPlugin {
    /**
     * Static, so the latest context from any plugin instance is shared; every action, even an
     * unrecognized one, overwrites it.
     */
    private static CallbackContext callbackContext;
    private static boolean isInit = false;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        DtNativeCallJsPlugin.callbackContext = callbackContext;
        boolean result = false;
        if ("dtInit".equals(action)) {
            dtInit(args);
            result = true;
        }
        return result;
    }

    private void dtInit(JSONArray args) {
        isInit = true;
        System.out.println("dtInit");
    }

    public static void CallJs(String message) {
        if (callbackContext != null && isInit) {
            PluginResult dataResult = new PluginResult(PluginResult.Status.OK, message);
            // Keeping the callback lets the same JS callback receive repeated pushes instead of
            // only the first.
            dataResult.setKeepCallback(true);
            callbackContext.sendPluginResult(dataResult);
        }
    }
}
