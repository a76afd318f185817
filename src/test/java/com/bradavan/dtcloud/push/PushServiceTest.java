/*
 * Drives DTService with the intents the app sends it and watches the broker traffic through a
 * separate MQTT client that acts as the device. Each test starts with dtInit, whose call id
 * collects the events sent to JavaScript, then a plugin call, then a wait until the service
 * reports CONNECTED. Type 101 subscribes a MAC, 102 drops one, 103 with no MAC ends what remains,
 * and 104 publishes data down to a device. A message published on dtcloud/<mac>/up reaches
 * JavaScript only while that MAC is subscribed.
 */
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

/** DTService on the MQTT broker (mosquitto on 127.0.0.1:1883), started as dtInit starts it. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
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
        // Waits at most 500 pumps of 20 ms, about ten seconds; host.service stays null until the
        // service has been created.
        for (int i = 0; i < 500 && (host.service == null || host.service.connectionStatus != DTService.MQTTConnectionStatus.CONNECTED); i++) {
            host.pump(20);
        }
        assertEquals(DTService.MQTTConnectionStatus.CONNECTED, host.service.connectionStatus);
    }

    /**
     * Uses the same extras the app uses and pumps for 300 ms, so the service has handled the
     * intent before the next step.
     */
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
        // Published at QoS 1 and not retained, so a later subscriber never receives an old
        // message.
        device.publish("dtcloud/" + mac + "/up", new byte[]{(byte) 0xaa, 0x55, 0x10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1, 0x2a, 0}, 1, false);
        AppHost.JsMessage event = host.await(events, 2000);
        // Both the MAC and the data field must match, so an event for another device does not
        // count.
        return event != null && event.payload.contains("\"mac\":\"" + mac + "\"") && event.payload.contains("\"data\":\"2a\"");
    }

    @Test
    public void itSubscribesDropsPublishesReconnectsAndPingsAsAsked() throws Exception {
        MqttClient device = new MqttClient("tcp://127.0.0.1:1883", "test-device", new MemoryPersistence());
        device.connect();
        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        // The + wildcard catches commands sent down to any MAC.
        device.subscribe("dtcloud/+/down", (topic, message) -> commands.add(topic + " " + new String(message.getPayload())));

        start(101, "AAAAAAAAAA01", null);
        start(101, "AAAAAAAAAA02", null);
        assertTrue(reachesJavaScript(device, "AAAAAAAAAA01"));
        assertTrue(reachesJavaScript(device, "AAAAAAAAAA02"));

        start(102, "AAAAAAAAAA01", null);
        // Each reachesJavaScript that gets no event waits the full two seconds, so these negative
        // checks add to the test's run time.
        assertTrue(!reachesJavaScript(device, "AAAAAAAAAA01") && reachesJavaScript(device, "AAAAAAAAAA02"));
        start(103, null, null);
        assertTrue(!reachesJavaScript(device, "AAAAAAAAAA02"));

        start(104, "AAAAAAAAAA03", "k0$8".getBytes());
        assertEquals("dtcloud/AAAAAAAAAA03/down k0$8", commands.poll(5, TimeUnit.SECONDS));

        start(101, "AAAAAAAAAA04", null);
        // Dropping the broker connection directly must stop delivery; the connectivity broadcast
        // that follows must reconnect and restore the subscription made before.
        host.service.disconnectFromBroker();
        assertTrue(!reachesJavaScript(device, "AAAAAAAAAA04"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.pump(1000);
        assertTrue("connected and subscribed again", reachesJavaScript(device, "AAAAAAAAAA04"));

        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // The next alarm's trigger time is read before the ping and compared afterwards; the 20 ms
        // sleep makes a newly scheduled alarm fall later.
        long before = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;
        Thread.sleep(20);
        // setPackage limits the broadcast to this app's own receivers.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DTService.ACTION_PING).setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        host.pump(500);
        assertTrue("the ping schedules the next one", shadowOf(alarms).getNextScheduledAlarm().triggerAtTime > before);
        assertEquals(DTService.MQTTConnectionStatus.CONNECTED, host.service.connectionStatus);
        device.disconnect();
    }
}
