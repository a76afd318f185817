/*
 * Pairs a Wi-Fi module through DtCloudPlugin's matching and AP-search actions, logged in as uid
 * 8000 before each test. A single module, kept in a static field and started on the LAN once for
 * the class, answers every search. pair clears the module's credentials, runs an action and
 * requires that the module received exactly the SSID and password that were sent. Pairing checks
 * read the answer JSON, AppHost.api's device records and the recorded service intents. Stop checks
 * compare the module's search counter before and after further pumping.
 */
package com.bradavan.dtcloud;

import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.bradavan.dtcloud.discovery2.DeviceSearcher;
import com.bradavan.huajideng.host.AppHost;
import com.bradavan.huajideng.host.DtCloudApiServer;
import com.bradavan.huajideng.host.WifiModule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pairing new modules and the AP search, through DtCloudPlugin, with the Wi-Fi module stand-in as the module. */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    private static final String MAC = "ACCF23A1B2E5";
    /**
     * Static and started once, so its searches counter and credentials carry over between tests;
     * each test that depends on credentials sets them itself.
     */
    private static WifiModule module;
    private AppHost host;

    @Before
    public void logIn() throws Exception {
        if (module == null) {
            module = new WifiModule(MAC, "1").startLan();
        }
        host = new AppHost();
        DtCloudApiServer.User user = new DtCloudApiServer.User();
        user.uid = "8000";
        user.username = "pairing@example.com";
        user.password = "secret";
        // putIfAbsent keeps the first user, so every @Before logs in with the same account.
        AppHost.api.users.putIfAbsent(user.username, user);
        assertTrue(host.call("DtCloudPlugin", "dtLogin", "[\"pairing@example.com\",\"secret\"]", 5000).success);
    }

    private JSONObject pair(String action, int moduleType, int deviceType, long timeoutMillis) throws Exception {
        // Cleared first, so the credentials assertion below proves that this call delivered them.
        module.credentials = null;
        AppHost.JsMessage answer = host.call("DtCloudPlugin", action,
                "[" + moduleType + "," + deviceType + ",\"Lamp\",\"HomeWifi\",\"wifi-pass\"]", timeoutMillis);
        assertNotNull(answer);
        assertTrue(answer.payload, answer.success);
        // The module records what it received in the form ssid$<SSID>&pwd$<password>.
        assertEquals("ssid$HomeWifi&pwd$wifi-pass", module.credentials);
        return new JSONObject(answer.payload);
    }

    private boolean subscribed(String mac) {
        for (Intent intent : host.serviceIntents) {
            // Only intents of type 101 count here.
            if (intent.getIntExtra("extra_key_type", 0) == 101 && mac.equals(intent.getStringExtra("extra_key_mac"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eachModuleTypePairsOnTheLan() throws Exception {
        // The same module answers each module type in turn, because pair clears the credentials
        // before each run.
        for (int moduleType : new int[]{DeviceManager.WIFI_QK, DeviceManager.WIFI_HF, DeviceManager.WIFI_LX}) {
            JSONObject device = pair("dtStartDeviceMatchingLan", moduleType, 1, 10000);
            assertEquals(MAC, device.getString("mac"));
            assertEquals("1", device.getString("type"));
            // The LAN pairing answers with dataId "0", unlike the network pairing, which returns
            // the server's id.
            assertEquals("0", device.getString("dataId"));
            assertTrue(device.has("moduleIp"));
        }
        assertTrue(subscribed(MAC));
    }

    @Test
    public void theMulticastWayFindsTheModuleOnceItHasTheCredentials() throws Exception {
        // MulticastDiscovery's multicast has no route out of the test's network namespace: the module is given
        // the credentials as that multicast would give them.
        module.credentials = "ssid$HomeWifi&pwd$wifi-pass";
        String call = host.exec("DtCloudPlugin", "dtStartDeviceMatchingLan",
                "[" + DeviceManager.WIFI_MWR + ",1,\"Lamp\",\"HomeWifi\",\"wifi-pass\"]");
        // /proc/self/fd lists this process's open descriptors; after two seconds of sending, the
        // count may grow by fewer than 50.
        int openFiles = new File("/proc/self/fd").list().length;
        host.pump(2000);
        assertTrue("each packet's socket is closed", new File("/proc/self/fd").list().length - openFiles < 50);
        AppHost.JsMessage answer = host.await(call, 40000);
        assertNotNull(answer);
        assertEquals(MAC, new JSONObject(answer.payload).getString("mac"));
    }

    @Test
    public void pairingOverTheNetworkBindsTheDevice() throws Exception {
        JSONObject device = pair("dtStartDeviceMatchingNetwork", DeviceManager.WIFI_QK, 1, 10000);

        DtCloudApiServer.Device bound = AppHost.api.devices.get(MAC);
        assertEquals(bound.id, device.getString("dataId"));
        assertEquals(bound.deviceId, device.getString("deviceId"));
        assertTrue(bound.users.contains("8000"));
        assertTrue(subscribed(MAC));
    }

    @Test
    public void aModuleOfAnotherTypeIsNotTakenAndStoppingEndsTheSearch() throws Exception {
        // Device type 2 differs from the module's model "1", so this search must not finish.
        String call = host.exec("DtCloudPlugin", "dtStartDeviceMatchingLan", "[1,2,\"Lamp\",\"HomeWifi\",\"wifi-pass\"]");
        host.pump(3000);
        // A timeout of 0 only checks whether an answer has already arrived.
        assertNull(host.await(call, 0));
        assertTrue(module.searches.get() > 0);

        assertTrue(host.call("DtCloudPlugin", "dtStopDeviceMatching", "[]", 1000).success);
        // The counter taken after the stop must stay the same through three more seconds of
        // pumping.
        int searches = module.searches.get();
        host.pump(3000);
        assertEquals(searches, module.searches.get());
        assertNull(host.await(call, 0));
    }

    @Test
    public void aPairingStoppedAndStartedAgainSendsOnlyTheNewCredentials() throws Exception {
        // A module of another type is not taken: each pairing goes on until it is stopped.
        host.exec("DtCloudPlugin", "dtStartDeviceMatchingLan", "[1,2,\"Lamp\",\"OldWifi\",\"old-pass\"]");
        host.pump(300);
        assertTrue(host.call("DtCloudPlugin", "dtStopDeviceMatching", "[]", 1000).success);
        host.exec("DtCloudPlugin", "dtStartDeviceMatchingLan", "[1,2,\"Lamp\",\"HomeWifi\",\"wifi-pass\"]");
        // Cleared after the restart so that only what is sent from now on is seen; the loop checks
        // every 30 ms, for three seconds in all, that the old SSID never arrives.
        module.credentials = null;
        for (int i = 0; i < 100; i++) {
            host.pump(30);
            assertNotEquals("ssid$OldWifi&pwd$old-pass", module.credentials);
        }
        assertEquals("ssid$HomeWifi&pwd$wifi-pass", module.credentials);
        assertTrue(host.call("DtCloudPlugin", "dtStopDeviceMatching", "[]", 1000).success);
    }

    @Test
    public void aSearchThatCannotSendWaitsBeforeItTriesAgain() throws Exception {
        WifiManager wifi = DtCloudManager.getApplicationContext().getSystemService(WifiManager.class);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        // The searcher is constructed while the Wi-Fi manager reports no DHCP info, and that info
        // is restored before start, so the send failure comes from how the searcher was built.
        shadowOf(wifi).setDhcpInfo(null);
        DeviceSearcher searcher = new DeviceSearcher("8000");
        shadowOf(wifi).setDhcpInfo(dhcp);
        ShadowLog.clear();
        searcher.start();
        Thread.sleep(500);
        searcher.stop();
        int errors = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DeviceSearcher")) {
            errors += item.msg.startsWith("Send Packet Error") ? 1 : 0;
        }
        // Exactly one send error in half a second means that, after failing, the searcher waits
        // before it tries again.
        assertEquals(1, errors);
    }

    @Test
    public void theApSearchFindsTheModuleUntilStopped() throws Exception {
        module.credentials = "ssid$HomeWifi&pwd$wifi-pass";
        // With credentials already set, the AP search must find the module within the five-second
        // call.
        JSONObject device = new JSONObject(host.call("DtCloudPlugin", "dtStartApSearch", "[]", 5000).payload);
        assertEquals(MAC, device.getString("mac"));
        assertEquals("0", device.getString("dataId"));
        assertTrue(subscribed(MAC));

        // The second search starts without credentials so that it cannot finish before it is
        // stopped; credentials set after the stop must not bring it back.
        module.credentials = null;
        String call = host.exec("DtCloudPlugin", "dtStartApSearch", "[]");
        host.pump(1000);
        assertTrue(host.call("DtCloudPlugin", "dtStopApSearch", "[]", 1000).success);
        int searches = module.searches.get();
        module.credentials = "ssid$HomeWifi&pwd$wifi-pass";
        host.pump(3000);
        assertEquals(searches, module.searches.get());
        assertNull(host.await(call, 0));
    }
}
