/*
 * Writes a uid and token into the "dtcloud" shared preferences, registers the matching user and
 * session in AppHost.api, and asks for user info without calling dtLogin. The username in the
 * answer shows that the saved session was used.
 */
package com.bradavan.dtcloud;

import com.bradavan.huajideng.host.AppHost;
import com.bradavan.huajideng.host.DtCloudApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** A start after a login is logged in with the uid and token that the login saved. */
@RunWith(RobolectricTestRunner.class)
public class SavedSessionTest {

    @Test
    public void theNextStartIsLoggedIn() throws Exception {
        AppHost host = new AppHost();
        DtCloudApiServer.User user = new DtCloudApiServer.User();
        user.uid = "4242";
        user.username = "saved@example.com";
        AppHost.api.users.put(user.username, user);
        AppHost.api.sessions.put("saved-token", user.uid);
        // commit writes synchronously, so the values are stored before the first plugin call reads
        // them.
        RuntimeEnvironment.getApplication().getSharedPreferences("dtcloud", 0).edit()
                .putString("key_uid", "4242").putString("key_token", "saved-token").commit();

        AppHost.JsMessage info = host.call("DtCloudPlugin", "dtGetUserInfo", "[]", 5000);

        assertEquals("saved@example.com", new JSONObject(info.payload).getJSONObject("data").getString("username"));
    }
}
