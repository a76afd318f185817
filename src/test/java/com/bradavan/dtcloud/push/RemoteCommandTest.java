package com.bradavan.dtcloud.push;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bradavan.huajideng.host.AppHost;
import com.bradavan.huajideng.host.DtCloudApiServer;
import com.bradavan.huajideng.host.WifiModule;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** dtSendCommand to a device that is online only remotely: through DTService, the broker and the module stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoteCommandTest {
    private AppHost host;
    private String events;

    @Before
    public void startApp() {
        host = new AppHost();
        events = host.exec("DtNativeCallJsPlugin", "dtInit", "[]");
        host.call("DtCloudPlugin", "dtGetDeviceOnlineState", "[\"\"]", 1000);
        awaitConnected();
    }

    private void awaitConnected() {
        for (int i = 0; i < 500 && (host.service == null || host.service.connectionStatus != DTService$MQTTConnectionStatus.CONNECTED); i++) {
            host.pump(20);
        }
        assertEquals(DTService$MQTTConnectionStatus.CONNECTED, host.service.connectionStatus);
    }

    private void start(int type, String mac, byte[] data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DTService.class);
        intent.putExtra("extra_key_type", type);
        intent.putExtra("extra_key_mac", mac);
        intent.putExtra("extra_key_publish_data", data);
        RuntimeEnvironment.getApplication().startService(intent);
        host.pump(300);
    }

    /** The device's answer as it comes from the broker: does it reach JavaScript? */
    private boolean reachesJavaScript(MqttClient device, String mac) throws Exception {
        device.publish("dtcloud/" + mac + "/up", new byte[]{(byte) 0xaa, 0x55, 0x10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1, 0x2a, 0}, 1, false);
        AppHost.JsMessage event = host.await(events, 2000);
        return event != null && event.payload.contains("\"mac\":\"" + mac + "\"") && event.payload.contains("\"data\":\"2a\"");
    }

    @Test
    public void aCommandToADeviceOnlineOnlyRemotelyGoesThroughTheBroker() throws Exception {
        String mac = "ACCF23A1B2D4";
        new WifiModule(mac, "1").startCloud("127.0.0.1");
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
        device.status = 1;
        device.users.add(user.uid);
        AppHost.api.devices.put(mac, device);
        assertTrue(host.call("DtCloudPlugin", "dtLogin", "[\"remote@example.com\",\"secret\"]", 5000).success);
        assertTrue(host.call("DtCloudPlugin", "dtGetUserDevices", "[]", 5000).success);
        host.pump(500);
        while (host.await(events, 300) != null) {
            // the online events of the list
        }

        String config = getClass().getResource("/lamp.json").getPath();
        host.exec("DtCloudPlugin", "dtSendCommand", "[\"" + mac + "\",\"set_light\",\"" + config + "\",0,0,30,40,50]");

        AppHost.JsMessage event = host.await(events, 5000);
        assertNotNull(event);
        JSONObject data = new JSONObject(event.payload);
        assertEquals("ACTION_DEVICE_DATA_UPDATE", data.getString("action"));
        assertEquals(mac, data.getString("mac"));
        assertEquals("1e2832", data.getString("data"));
        assertNull(host.await(events, 200));
    }
}
