/*
 * Checks that a new AppHost registers both Cordova plugins and that the SDK stays uninitialised
 * until the first DtCloudPlugin call. Before that call, the app key is put into the package
 * metadata wrapped in single quotes. The values DtCloudManager reads afterwards show the quotes
 * removed and the same key used as the sign.
 */
package com.bradavan.huajideng;

import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.huajideng.host.AppHost;

import org.apache.cordova.PluginManager;
import org.apache.cordova.dtcore.DtNativeCallJsPlugin;
import org.apache.cordova.dtcore.dtcloud.DtCloudPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithBothPluginsAndTheFirstCallInitialisesTheSdk() throws Exception {
        AppHost host = new AppHost();
        PluginManager plugins = host.cordovaWebView().getPluginManager();
        assertTrue(plugins.getPlugin("DtCloudPlugin") instanceof DtCloudPlugin);
        assertTrue(plugins.getPlugin("DtNativeCallJsPlugin") instanceof DtNativeCallJsPlugin);
        assertFalse(DtCloudManager.isInit());
        // A manifest may quote its values, as this one does the app id.
        shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName())
                .applicationInfo.metaData.putString("DTCLOUD_APPKEY", "'HuajidengAppKey1'");

        // exec returns the call id without waiting, so the await below sets the one-second limit.
        String call = host.exec("DtCloudPlugin", "dtGetDeviceOnlineState", "[\"AABBCCDDEEFF\"]");

        assertEquals("{\"mac\":\"AABBCCDDEEFF\",\"nearOnline\":0,\"remoteOnline\":0}", host.await(call, 1000).payload);
        assertTrue(DtCloudManager.isInit());
        assertEquals("10086", DtCloudManager.getAppId());
        assertEquals("HuajidengAppKey1", DtCloudManager.getAppKey());
        assertEquals("HuajidengAppKey1", DtCloudManager.getAppSign());
        assertEquals("127.0.0.1", DtCloudManager.getServiceIp());
        assertEquals("http://127.0.0.1:8083/index.php/", DtCloudManager.getUrlTest());
        // Calling dtInit after the SDK is already initialised must still succeed.
        assertTrue(host.call("DtCloudPlugin", "dtInit", "[]", 1000).success);
    }
}
