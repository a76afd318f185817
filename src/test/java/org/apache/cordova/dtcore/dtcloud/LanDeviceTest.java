/*
 * These tests run the app's LAN path end to end through AppHost. A single WifiModule is started on
 * the LAN once and shared by every test through a static field, so changes to its fields carry
 * over from one test to the next. Before each test a fresh host calls dtInit, and that callback id
 * becomes the channel that event() reads pushed events from. Tests that need the device reachable
 * over the LAN call awaitNearOnline first, then check the DtCloudPlugin answers and the events
 * that follow.
 */
package org.apache.cordova.dtcore.dtcloud;

import com.bradavan.dtcloud.device.DeviceStateManager;
import com.bradavan.huajideng.host.AppHost;
import com.bradavan.huajideng.host.WifiModule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The LAN jobs: the plug-ins against the Wi-Fi module stand-in, found by DeviceScanner on loopback. */
@RunWith(RobolectricTestRunner.class)
public class LanDeviceTest {
    /**
     * The module is created with this mac and every plug-in call passes it, so events and answers
     * can be matched against it.
     */
    private static final String MAC = "ACCF23A1B2C3";
    /**
     * Static, so the module outlives each test instance; tests read lastCommand from it and change
     * firmwareFlags on it.
     */
    private static WifiModule module;
    /**
     * The file system path of the lamp.json test resource, passed as the config argument of the
     * send and parse calls.
     */
    private final String config = getClass().getResource("/lamp.json").getPath();
    private AppHost host;
    /**
     * The callback id of the dtInit call; pushed events arrive on it, not on the ids of later
     * calls.
     */
    private String events;

    @Before
    public void startAppAndModule() throws Exception {
        // Only the first test starts the module; later instances reuse it because the field is
        // static.
        if (module == null) {
            module = new WifiModule(MAC, "1").startLan();
        }
        host = new AppHost();
        events = host.exec("DtNativeCallJsPlugin", "dtInit", "[]");
        // The answer is dropped; waiting for it pumps the app for up to a second after dtInit.
        host.call("DtCloudPlugin", "dtGetDeviceOnlineState", "[\"" + MAC + "\"]", 1000);
    }

    /**
     * Takes messages on the events channel in arrival order and drops those with another action,
     * so a skipped event cannot be read by a later call. The 15 s limit restarts with each
     * message, and null comes back only after 15 s with nothing on the channel.
     */
    private JSONObject event(String action) throws Exception {
        for (AppHost.JsMessage message; (message = host.await(events, 15000)) != null; ) {
            JSONObject event = new JSONObject(message.payload);
            if (event.getString("action").equals(action)) {
                return event;
            }
        }
        return null;
    }

    /**
     * Runs at most 750 rounds, each an online-state query of up to 1 s plus a 20 ms pump, and
     * stops as soon as the answer contains "nearOnline":1. It returns the same way whether or not
     * that happened, so the calls that follow do the checking.
     */
    private void awaitNearOnline() {
        for (int i = 0; i < 750 && !host.call("DtCloudPlugin", "dtGetDeviceOnlineState", "[\"" + MAC + "\"]", 1000)
                .payload.contains("\"nearOnline\":1"); i++) {
            host.pump(20);
        }
    }

    @Test
    public void theScanFindsTheModuleNearOnline() throws Exception {
        // Takes every queued event until 500 ms pass with none, so the update read below must
        // arrive after markAllCloudOffline.
        while (host.await(events, 500) != null) {
            // what came before
        }
        DeviceStateManager.getInstance().markAllCloudOffline();
        JSONObject online = event("ACTION_DEVICE_ONLINE_UPDATE");
        // Updates with nearOnline 0 are skipped; the loop ends on the first update with 1, or on
        // null when no more events arrive.
        while (online != null && online.getInt("nearOnline") == 0) {
            online = event("ACTION_DEVICE_ONLINE_UPDATE");
        }
        assertNotNull(online);
        assertEquals(MAC, online.getString("mac"));
        assertEquals(1, online.getInt("nearOnline"));
        // An exact string compare, so the key order and remoteOnline 0 must match as well.
        assertEquals("{\"mac\":\"" + MAC + "\",\"nearOnline\":1,\"remoteOnline\":0}",
                host.call("DtCloudPlugin", "dtGetDeviceOnlineState", "[\"" + MAC + "\"]", 1000).payload);
    }

    @Test
    public void aCommandGoesOverTcpAndTheAnswerReachesJavaScript() throws Exception {
        awaitNearOnline();
        // The last four numbers are the values that the parsing test expects back from "e4c832",
        // the data asserted below.
        host.exec("DtCloudPlugin", "dtSendCommand", "[\"" + MAC + "\",\"set_light\",\"" + config + "\",0,1,100,200,50]");

        JSONObject data = event("ACTION_DEVICE_DATA_UPDATE");
        assertEquals(MAC, data.getString("mac"));
        assertEquals("0102", data.getString("type"));
        assertEquals("e4c832", data.getString("data"));
        // Only the first eight hex characters of the last command the module received are checked.
        assertEquals("aa551101", module.lastCommand.substring(0, 8));

        // No module has this mac, so the send fails with errcode -1 within 5 s.
        AppHost.JsMessage offline = host.call("DtCloudPlugin", "dtSendCommand",
                "[\"0000000000AA\",\"query\",\"" + config + "\",0]", 5000);
        assertFalse(offline.success);
        assertEquals(-1, new JSONObject(offline.payload).getInt("errcode"));
    }

    @Test
    public void deviceDataIsParsedWithTheConfigsBitWidths() throws Exception {
        // Parsing needs only the config, so this test does not wait for the module.
        AppHost.JsMessage parsed = host.call("DtCloudPlugin", "dtParseDeviceData", "[\"0102\",\"e4c832\",\"" + config + "\",0]", 1000);
        JSONObject values = new JSONObject(parsed.payload).getJSONObject("values");
        assertEquals("0102", new JSONObject(parsed.payload).getString("type"));
        assertEquals(1, values.getInt("power"));
        assertEquals(100, values.getInt("brightness"));
        assertEquals(200, values.getInt("warmth"));
        assertEquals(50, values.getInt("color"));
    }

    @Test
    public void firmwareIsCheckedAndUpgradedAndTheResultReachesJavaScript() throws Exception {
        // Before any wait, a mac that was never found makes the firmware check fail with errcode
        // -2, unlike the -1 from dtSendCommand.
        AppHost.JsMessage notNear = host.call("DtCloudPlugin", "dtFirmwareChecked", "[\"0000000000AA\"]", 1000);
        assertFalse(notNear.success);
        assertEquals(-2, new JSONObject(notNear.payload).getInt("errcode"));
        awaitNearOnline();

        assertEquals("{\"version\":1}", host.call("DtCloudPlugin", "dtFirmwareChecked", "[\"" + MAC + "\"]", 8000).payload);
        assertEquals("{\"upgrade\":3}", host.call("DtCloudPlugin", "dtFirmwareUpgrade", "[\"" + MAC + "\"]", 8000).payload);
        JSONObject upgraded = event("ACTION_DEVICE_FIRMWARE_UPGRADE");
        assertEquals(MAC, upgraded.getString("mac"));
        assertEquals(1, upgraded.getInt("upgrade"));

        module.firmwareFlags = 3;
        assertEquals("{\"version\":2}", host.call("DtCloudPlugin", "dtFirmwareChecked", "[\"" + MAC + "\"]", 8000).payload);
        assertFalse(host.call("DtCloudPlugin", "dtFirmwareUpgrade", "[\"" + MAC + "\"]", 8000).success);
        module.firmwareFlags = 7;
    }

    @Test
    public void dataTheModuleSendsOnItsOwnReachesJavaScript() throws Exception {
        // The module pushes this frame without being sent a command; the test expects type "0101"
        // and data "33" to reach JavaScript.
        module.sendData("aa55100000000000000000000101000133" + "01");
        JSONObject data = event("ACTION_DEVICE_DATA_UPDATE");
        assertEquals(MAC, data.getString("mac"));
        assertEquals("0101", data.getString("type"));
        assertEquals("33", data.getString("data"));
    }
}
