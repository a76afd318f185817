/*
 * These tests check two DtCloudPlugin behaviours that need no module. dtOpenWiFiSetting starts the
 * system Wi-Fi settings activity. For execute, an unknown action returns false and a known one
 * returns true.
 */
package org.apache.cordova.dtcore.dtcloud;

import com.bradavan.huajideng.host.AppHost;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginActionsTest {

    @Test
    public void theWifiSettingsAreOpened() {
        AppHost host = new AppHost();
        host.exec("DtCloudPlugin", "dtOpenWiFiSetting", "[]");
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(host.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void anActionItDoesNotHaveIsInvalid() throws Exception {
        AppHost host = new AppHost();
        DtCloudPlugin plugin = (DtCloudPlugin) host.cordovaWebView().getPluginManager().getPlugin("DtCloudPlugin");
        // The callback is built by hand because execute is called on the plug-in directly, not
        // through the bridge. Both calls share it.
        CallbackContext callback = new CallbackContext("DtCloudPlugin1", host.cordovaWebView());
        assertFalse(plugin.execute("dtNoSuchAction", new JSONArray(), callback));
        assertTrue(plugin.execute("dtGetDeviceOnlineState", new JSONArray("[\"AABBCCDDEEFF\"]"), callback));
    }
}
