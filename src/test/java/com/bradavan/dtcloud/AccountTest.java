/*
 * Drives the account actions of DtCloudPlugin through AppHost and checks both the JSON answers and
 * what the API server and SharedPreferences end up holding. Each test gets a fresh email and
 * registers with a verification code read back from the server's vcodes map. The tests then cover
 * login, logout, password reset and change, profile and avatar upload, feedback, and open-id
 * login.
 */
package com.bradavan.dtcloud;

import android.content.SharedPreferences;

import com.bradavan.dtcloud.device.DeviceStateManager;
import com.bradavan.huajideng.host.AppHost;
import com.bradavan.huajideng.host.DtCloudApiServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The account jobs, through DtCloudPlugin as cordova.exec calls it, against the DtCloud API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Static so the counter survives JUnit creating a new instance per test; every test therefore
     * uses a different email and a fresh account.
     */
    private static int users = 0;
    private AppHost host;
    private String email;

    @Before
    public void startApp() {
        host = new AppHost();
        email = "user" + (users++) + "@example.com";
    }

    private AppHost.JsMessage call(String action, String args) {
        // Waits up to 5000 ms for the plugin's answer.
        return host.call("DtCloudPlugin", action, args, 5000);
    }

    private String vcode(int type) throws Exception {
        assertTrue(call(type == 1 ? "dtGetRegisterVcode" : "dtGetResetPasswordVcode", "[\"" + email + "\"]").success);
        // Type 1 asks for a registration code and type 2 for a reset code; the code is read from
        // the vcodes map under the type, a colon and the email.
        return AppHost.api.vcodes.get(type + ":" + email);
    }

    private JSONObject register(String password) throws Exception {
        // Gets a fresh registration code each time and returns the data object of the answer,
        // which holds uid and token.
        AppHost.JsMessage answer = call("dtRegister", "[\"" + email + "\",\"" + password + "\",\"" + vcode(1) + "\"]");
        assertTrue(answer.payload, answer.success);
        return new JSONObject(answer.payload).getJSONObject("data");
    }

    private AppHost.JsMessage login(String password) {
        return call("dtLogin", "[\"" + email + "\",\"" + password + "\"]");
    }

    private SharedPreferences saved() {
        // Mode 0 is MODE_PRIVATE; the dtcloud file holds key_uid and key_token.
        return DtCloudManager.getApplicationContext().getSharedPreferences("dtcloud", 0);
    }

    @Test
    public void registersWithTheMailedCodeOnly() throws Exception {
        // Appending x makes the code wrong, so ERR_VCODE must come back before the real
        // registration succeeds.
        AppHost.JsMessage wrong = call("dtRegister", "[\"" + email + "\",\"secret1\",\"" + vcode(1) + "x\"]");
        assertFalse(wrong.success);
        assertEquals(DtCloudApiServer.ERR_VCODE, new JSONObject(wrong.payload).getInt("errcode"));

        JSONObject session = register("secret1");
        assertEquals(session.getString("uid"), UserManager.getUid());
        assertEquals(session.getString("token"), saved().getString("key_token", ""));
    }

    @Test
    public void loginSavesTheSessionAndRefusesWrongCredentials() throws Exception {
        register("secret1");
        assertEquals(DtCloudApiServer.ERR_LOGIN, new JSONObject(login("secret2").payload).getInt("errcode"));
        // An empty email is refused as well.
        assertFalse(call("dtLogin", "[\"\",\"secret1\"]").success);

        JSONObject session = new JSONObject(login("secret1").payload).getJSONObject("data");
        assertEquals(session.getString("uid"), saved().getString("key_uid", ""));
        assertEquals(session.getString("token"), saved().getString("key_token", ""));
    }

    @Test
    public void logoutForgetsTheSessionAndStopsTheEvents() throws Exception {
        // Opens the event channel first so device state events reach the JS side during the test.
        String events = host.exec("DtNativeCallJsPlugin", "dtInit", "[]");
        register("secret1");
        DeviceStateManager.getInstance().markDeviceOnline("A0B1C2D3E4F5", null);
        assertTrue(host.await(events, 1000).payload.contains("ACTION_DEVICE_ONLINE_UPDATE"));
        assertTrue(call("dtLogout", "[]").success);

        // A null default tells an empty value, which logout writes, apart from a missing key.
        assertEquals("", saved().getString("key_uid", null));
        assertEquals("", saved().getString("key_token", null));
        assertNull(UserManager.getUid());
        DeviceStateManager.getInstance().markAllCloudOffline();
        // A null from await means no event arrived within 500 ms.
        assertNull("no state events after the logout", host.await(events, 500));
        assertFalse("a call that needs a login is refused", host.call("DtCloudPlugin", "dtGetUserInfo", "[]", 1000).success);

        // Logging in again must bring the state events back.
        assertTrue(login("secret1").success);
        DeviceStateManager.getInstance().markDeviceOnline("A0B1C2D3E4F5", null);
        assertTrue("the next calls bring the events back", host.await(events, 1000).payload.contains("ACTION_DEVICE_ONLINE_UPDATE"));
    }

    @Test
    public void onlyTheNewPasswordLogsInAfterAResetOrAChange() throws Exception {
        register("secret1");
        assertTrue(call("dtResetPassword", "[\"" + email + "\",\"secret2\",\"" + vcode(2) + "\"]").success);
        assertFalse(login("secret1").success);
        assertTrue(login("secret2").success);

        // secret1 is no longer the current password after the reset, so changing from it must
        // fail.
        assertFalse(call("dtChangePassword", "[\"secret1\",\"secret3\"]").success);
        assertTrue(call("dtChangePassword", "[\"secret2\",\"secret3\"]").success);
        assertFalse(login("secret2").success);
        assertTrue(login("secret3").success);
    }

    @Test
    public void userInfoAndAvatarAreStored() throws Exception {
        JSONObject session = register("secret1");
        assertTrue(call("dtSetUserInfo", "[\"Lamp fan\",\"1\",\"\",\"170\",\"\"]").success);
        File avatar = File.createTempFile("avatar", ".png");
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff};
        Files.write(avatar.toPath(), image);
        assertTrue(call("dtChangeUserAvatar", "[\"file://" + avatar.getPath() + "\"]").success);

        JSONObject info = new JSONObject(call("dtGetUserInfo", "[]").payload).getJSONObject("data");
        assertEquals("Lamp fan", info.getString("nickname"));
        assertEquals("170", info.getString("height"));
        // The empty arguments given to dtSetUserInfo must not be stored as fields.
        assertFalse("empty fields are left out", info.has("birth") || info.has("weight"));
        // The avatar URL returned by the server must serve back exactly the bytes written to the
        // temp file.
        try (InputStream in = new URL(info.getString("avatar")).openStream()) {
            assertArrayEquals(image, in.readAllBytes());
        }
        assertEquals(image.length, AppHost.api.userByUid(session.getString("uid")).avatar.length);

        AppHost.JsMessage missing = call("dtChangeUserAvatar", "[\"/no/such/avatar.png\"]");
        assertFalse(missing.success);
        assertTrue(missing.payload, missing.payload.contains("File Not Found"));
    }

    @Test
    public void feedbackIsStored() throws Exception {
        String uid = register("secret1").getString("uid");
        assertTrue(call("dtUserFeedback", "[\"The lamp blinks\",\"3\",\"\"]").success);
        assertTrue(call("dtUserFeedback", "[\"Thanks\",\"3\",\"13800000000\"]").success);

        int n = AppHost.api.feedback.size();
        // The feedback list is shared across tests, so the two entries are taken from its end; an
        // empty contact is stored as null.
        assertEquals("{contact_way=null, content=The lamp blinks, type_id=3, uid=" + uid + "}", AppHost.api.feedback.get(n - 2).toString());
        assertEquals("13800000000", AppHost.api.feedback.get(n - 1).get("contact_way"));
    }

    @Test
    public void anotherUserLogsInWithItsOpenId() throws Exception {
        host.call("DtCloudPlugin", "dtGetDeviceOnlineState", "[\"\"]", 1000);
        final String[] answer = new String[1];
        UserManager.loginOtherUser("wx-openid-1", new com.bradavan.dtcloud.push.DTIOperateCallback<Object>() {
            @Override
            public void onSuccess(Object result, int codes) {
                answer[0] = result.toString();
            }

            @Override
            public void onFail(Object data, int codes, String message) {
                answer[0] = "fail " + message;
            }
        });
        // Pumps the host up to 250 times for 20 ms each, about 5 s in all, until the callback
        // fills the answer.
        for (int i = 0; i < 250 && answer[0] == null; i++) {
            host.pump(20);
        }
        String uid = new JSONObject(answer[0]).getJSONObject("data").getString("uid");
        assertEquals(uid, UserManager.getUid());
        // The server stores an open-id user under the name openid: followed by the id.
        assertEquals("openid:wx-openid-1", AppHost.api.userByUid(uid).username);
        assertTrue(call("dtGetUserInfo", "[]").success);
    }
}
