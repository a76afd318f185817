/*
 * Drives DtCloudPlugin actions through AppHost.call and DeviceManager SDK calls, logged in as a
 * fresh owner before each test, and checks the results in the plugin's JSON answers and in
 * AppHost.api's users and devices maps. Devices are bound with bind, which gives each one a new
 * MAC from the shared counter macs. A device becomes remotely online through connectToBroker.
 * Asynchronous answers are awaited by pumping the host in 20 ms steps. Subscriptions are read back
 * from the service intents the host recorded: type 101 appears for bound devices and 102 after an
 * unbind.
 */
package com.bradavan.dtcloud;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.bradavan.dtcloud.discovery.DeviceInfo;
import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.huajideng.host.AppHost;
import com.bradavan.huajideng.host.DtCloudApiServer;
import com.bradavan.huajideng.host.WifiModule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The user's devices, their timers and sharing, through DtCloudPlugin and DeviceManager, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCloudTest {
    /**
     * Static, so it keeps counting across tests and instances and no two devices bound in one run
     * share a MAC; each bind takes the next value as the last two hex digits.
     */
    private static int macs = 0x10;
    private AppHost host;

    @Before
    public void logIn() throws Exception {
        host = new AppHost();
        addUser("owner@example.com");
        assertTrue(call("dtLogin", "[\"owner@example.com\",\"secret\"]").success);
    }

    private static void addUser(String username) {
        DtCloudApiServer.User user = new DtCloudApiServer.User();
        // The uid is 5000 plus the number of users already held, for example 5000 when there are
        // none, which is why a test reads the uid back rather than assuming it.
        user.uid = String.valueOf(5000 + AppHost.api.users.size());
        user.username = username;
        user.password = "secret";
        AppHost.api.users.putIfAbsent(username, user);
    }

    private AppHost.JsMessage call(String action, String args) {
        // Each plugin call waits up to 5000 ms for its answer.
        return host.call("DtCloudPlugin", action, args, 5000);
    }

    /** Binds a new device as pairing does; answers its DTConnectedDevice. */
    private DTConnectedDevice bind() throws Exception {
        DeviceInfo info = new DeviceInfo();
        // %02X writes the counter as two uppercase hex digits, so 0x10 gives A0B1C2D3E410 and the
        // next bind gives A0B1C2D3E411.
        info.setMac(String.format("A0B1C2D3E4%02X", macs++));
        info.setModel("1");
        info.setAddress(InetAddress.getLoopbackAddress());
        // A one-element array lets the anonymous callback hand its device back to this method.
        final DTConnectedDevice[] bound = new DTConnectedDevice[1];
        DeviceManager.bindDevice(info, 1, "Desk lamp", new DTIDeviceConnectCallback() {
            @Override
            public void onSuccess(DTConnectedDevice device) {
                bound[0] = device;
            }

            @Override
            public void onFail(int errcode, String errmsg) {
                // A failed bind raises an AssertionError carrying the server's message from inside
                // the callback.
                throw new AssertionError(errmsg);
            }
        });
        // Waits at most 250 pumps of 20 ms, about five seconds; if no device arrives, null is
        // returned and the caller's first use of it fails.
        for (int i = 0; i < 250 && bound[0] == null; i++) {
            host.pump(20);
        }
        return bound[0];
    }

    /** Runs an SDK call and waits for its answer: the result, or "fail <code> <message>". */
    private String sdk(Consumer<DTIOperateCallback> call) {
        final String[] answer = new String[1];
        // The callback is typed with Object so that any SDK result can be turned into a string
        // with String.valueOf.
        call.accept(new DTIOperateCallback<Object>() {
            @Override
            public void onSuccess(Object result, int codes) {
                answer[0] = String.valueOf(result);
            }

            @Override
            public void onFail(Object data, int codes, String message) {
                answer[0] = "fail " + codes + " " + message;
            }
        });
        // If neither callback runs within about five seconds, answer stays null and the caller's
        // startsWith or contains fails.
        for (int i = 0; i < 250 && answer[0] == null; i++) {
            host.pump(20);
        }
        return answer[0];
    }

    /** A module stand-in for the device connects to the broker; waits until the API stand-in sees it online. */
    public static void connectToBroker(String mac) throws Exception {
        new WifiModule(mac, "1").startCloud("127.0.0.1");
        for (int i = 0; i < 100 && !AppHost.api.online.contains(mac); i++) {
            Thread.sleep(20);
        }
    }

    private boolean subscribed(int type, String mac) {
        for (Intent intent : host.serviceIntents) {
            // Matches when any recorded intent has both the given type and this MAC; a missing
            // type extra reads as 0, which matches none of the types used here.
            if (intent.getIntExtra("extra_key_type", 0) == type && mac.equals(intent.getStringExtra("extra_key_mac"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theBoundDevicesAreListedWithTheirRemoteStateAndSubscribed() throws Exception {
        DTConnectedDevice online = bind();
        DTConnectedDevice offline = bind();
        // Only the first device joins the broker, so the two devices' remote states differ.
        connectToBroker(online.getMac());

        AppHost.JsMessage list = call("dtGetUserDevices", "[]");

        assertTrue(list.payload.contains(online.getMac()) && list.payload.contains(offline.getMac()));
        assertTrue(subscribed(101, online.getMac()) && subscribed(101, offline.getMac()));
        // The whole JSON string is compared, so key order and nearOnline being 0 are part of what
        // is checked.
        assertEquals("{\"mac\":\"" + online.getMac() + "\",\"nearOnline\":0,\"remoteOnline\":1}",
                call("dtGetDeviceOnlineState", "[\"" + online.getMac() + "\"]").payload);
        assertTrue(call("dtGetDeviceOnlineState", "[\"" + offline.getMac() + "\"]").payload.endsWith("\"remoteOnline\":0}"));
        // A MAC that was never bound still gets an answer, with both states 0.
        assertEquals("{\"mac\":\"FFFFFFFFFFFF\",\"nearOnline\":0,\"remoteOnline\":0}",
                call("dtGetDeviceOnlineState", "[\"FFFFFFFFFFFF\"]").payload);
    }

    @Test
    public void anUnboundDeviceIsUnsubscribedAndLeavesTheList() throws Exception {
        DTConnectedDevice device = bind();
        assertTrue(call("dtGetUserDevices", "[]").payload.contains(device.getMac()));

        // Unbinding takes the MAC and the server's data id as two string arguments.
        assertTrue(call("dtDeleteUserDevices", "[\"" + device.getMac() + "\",\"" + device.getDataId() + "\"]").success);

        assertTrue(subscribed(102, device.getMac()));
        assertFalse(call("dtGetUserDevices", "[]").payload.contains(device.getMac()));
    }

    @Test
    public void timersAreSavedEditedSwitchedAndDeleted() throws Exception {
        String mac = bind().getMac();
        // The first argument is the timer id; it is empty here, so a new timer is saved and its id
        // comes back in the answer.
        String saved = call("dtSaveDeviceTimer", "[\"\",\"1\",\"" + mac + "\",\"07:30\",\"1\",\"23:00\",\"0\",\"1,2,3,4,5\"]").payload;
        // The id sits four levels down: nameValuePairs, data, nameValuePairs, then id.
        String id = new JSONObject(saved).getJSONObject("nameValuePairs").getJSONObject("data")
                .getJSONObject("nameValuePairs").getString("id");
        // Saving again with that id edits the same timer; the close time is passed empty, and the
        // later check shows the earlier 23:00 is kept while the open time and days change.
        assertTrue(call("dtSaveDeviceTimer", "[\"" + id + "\",\"1\",\"" + mac + "\",\"08:00\",\"1\",\"\",\"\",\"6,7\"]").success);
        // Switch value 0 must show up in the list as "switch":"0".
        assertTrue(call("dtSetDeviceTimerSwitch", "[\"" + id + "\",\"0\"]").success);

        String timers = call("dtGetDeviceTimers", "[\"" + mac + "\"]").payload;
        assertTrue(timers, timers.contains("\"openTime\":\"08:00\"") && timers.contains("\"closeTime\":\"23:00\"")
                && timers.contains("\"days\":\"6,7\"") && timers.contains("\"switch\":\"0\""));

        assertTrue(call("dtDeleteDeviceTimer", "[\"" + id + "\"]").success);
        // After the delete the id no longer appears anywhere in the timer list.
        assertFalse(call("dtGetDeviceTimers", "[\"" + mac + "\"]").payload.contains(id));
    }

    @Test
    public void aDeviceIsRenamedSharedAndItsUsersManaged() throws Exception {
        DTConnectedDevice device = bind();
        addUser("friend@example.com");
        // The friend's uid is read back because addUser derives it from the user count.
        String friend = AppHost.api.users.get("friend@example.com").uid;

        assertFalse(sdk(c -> DeviceManager.renameDevice(device.getDataId(), "Bedroom", c)).startsWith("fail"));
        assertFalse(sdk(c -> DeviceManager.shareDevice(device.getDataId(), "friend@example.com", c)).startsWith("fail"));
        // Sharing with a username that has no account must come back through onFail.
        assertTrue(sdk(c -> DeviceManager.shareDevice(device.getDataId(), "nobody@example.com", c)).startsWith("fail"));
        assertEquals("Bedroom", AppHost.api.devices.get(device.getMac()).name);
        // Renaming and sharing take the data id, while listing and removing users take the device
        // id.
        assertTrue(sdk(c -> DeviceManager.getDeviceUsers(device.getDeviceId(), c)).contains("friend@example.com"));

        assertFalse(sdk(c -> DeviceManager.deleteDeviceUsers(device.getDeviceId(), friend, c)).startsWith("fail"));
        // The removal is checked on the server's device record, not through the SDK.
        assertFalse(AppHost.api.devices.get(device.getMac()).users.contains(friend));
    }

    @Test
    public void aNetworkChangeFetchesTheRemoteStatesAndTellsJavaScript() throws Exception {
        // dtInit's call id is kept so that events later pushed to JavaScript can be awaited on it.
        String events = host.exec("DtNativeCallJsPlugin", "dtInit", "[]");
        DTConnectedDevice device = bind();
        connectToBroker(device.getMac());

        // The connectivity broadcast alone must lead to the remote state being fetched and sent to
        // JavaScript.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        AppHost.JsMessage event = host.await(events, 5000);
        assertNotNull(event);
        JSONObject state = new JSONObject(event.payload);
        // The event must name the bound device and report it remotely online, since it joined the
        // broker before the broadcast.
        assertEquals("ACTION_DEVICE_ONLINE_UPDATE", state.getString("action"));
        assertEquals(device.getMac(), state.getString("mac"));
        assertEquals(1, state.getInt("remoteOnline"));
    }
}
