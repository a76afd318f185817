/*
 * Adds a user and a device owned by uid 7000 directly to AppHost.api, puts the module on the
 * broker, then logs in and lists devices so the device gets subscribed. After the pending online
 * events are drained, dtSendCommand to that MAC must produce exactly one data-update event for
 * JavaScript.
 */
package com.bradavan.dtcloud.push;

import com.bradavan.dtcloud.DeviceCloudTest;
import com.bradavan.huajideng.host.AppHost;
import com.bradavan.huajideng.host.DtCloudApiServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** dtSendCommand to a device that is online only remotely: through DTService, the broker and the module stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoteCommandTest {
    private AppHost host;
    private String events;

    @Before
    public void startApp() {
        host = new AppHost();
        events = host.exec("DtNativeCallJsPlugin", "dtInit", "[]");
    }

    @Test
    public void aCommandToADeviceOnlineOnlyRemotelyGoesThroughTheBroker() throws Exception {
        String mac = "ACCF23A1B2D4";
        // The module joins the broker before the device record exists, so the later list call
        // already sees the device as remotely online.
        DeviceCloudTest.connectToBroker(mac);
        DtCloudApiServer.User user = new DtCloudApiServer.User();
        user.uid = "7000";
        user.username = "remote@example.com";
        user.password = "secret";
        AppHost.api.users.put(user.username, user);
        DtCloudApiServer.Device device = new DtCloudApiServer.Device();
        device.id = "7001";
        device.deviceId = "DT" + mac;
        device.mac = mac;
        device.type = "1";
        device.users.add(user.uid);
        AppHost.api.devices.put(mac, device);
        assertTrue(host.call("DtCloudPlugin", "dtLogin", "[\"remote@example.com\",\"secret\"]", 5000).success);
        assertTrue(host.call("DtCloudPlugin", "dtGetUserDevices", "[]", 5000).success);
        assertEquals("{\"mac\":\"" + mac + "\",\"nearOnline\":0,\"remoteOnline\":1}",
                host.call("DtCloudPlugin", "dtGetDeviceOnlineState", "[\"" + mac + "\"]", 1000).payload);
        host.pump(500);
        // Drains every queued event, waiting up to 300 ms each time, so the next await sees only
        // the command's answer.
        while (host.await(events, 300) != null) {
            // the online events of the list
        }

        // The command reads its definition from lamp.json on the test classpath, passed as a file
        // path.
        String config = getClass().getResource("/lamp.json").getPath();
        host.exec("DtCloudPlugin", "dtSendCommand", "[\"" + mac + "\",\"set_light\",\"" + config + "\",0,0,30,40,50]");

        AppHost.JsMessage event = host.await(events, 5000);
        assertNotNull(event);
        JSONObject data = new JSONObject(event.payload);
        assertEquals("ACTION_DEVICE_DATA_UPDATE", data.getString("action"));
        assertEquals(mac, data.getString("mac"));
        // 30, 40 and 50 written as two-digit hex are 1e, 28 and 32, the last three command
        // arguments.
        assertEquals("1e2832", data.getString("data"));
        // A second event within 200 ms would mean the answer arrived twice.
        assertNull(host.await(events, 200));
    }
}
