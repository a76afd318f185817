/*
 * The Android host's part, a plain stand-in: Robolectric plays Android. It starts MainActivity, then plays
 * the JavaScript side of the app as cordova.js does: it opens the bridge with a gap_init prompt, calls
 * _cordovaNative.exec(secret, service, action, callbackId, args) and polls retrieveJsMessages for what the
 * plug-ins send back. It also does what Android would do and Robolectric does not: it runs DTService with
 * the intents the SDK starts, and lets the main looper's clock go with real time. The phone is on Wi-Fi, and
 * its LAN is loopback: 127.0.0.1/8, broadcast 127.255.255.255, the gateway 127.0.0.1. It starts the DtCloud API
 * stand-in once a JVM, on the port of config.xml's DtCloudApiUrl, with the manifest's app key and the broker of
 * DtCloudServiceIp.
 */
package com.bradavan.huajideng.host;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.bradavan.dtcloud.push.DTService;
import com.bradavan.huajideng.MainActivity;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.engine.SystemWebView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class AppHost {
    public static final String ORIGIN = "file:///android_asset/www/index.html";

    public final MainActivity activity;
    public final SystemWebView webView;
    private final ExposedJsApi jsApi;
    private final int secret;
    private int nextCallbackId = 1;
    private int nextStartId = 1;
    public DTService service;
    /** The DtCloud API stand-in, started with the first host. */
    public static DtCloudApiServer api;
    /** Every intent the app started DTService with, in order. */
    public final List<Intent> serviceIntents = new ArrayList<>();
    /** Every message the plug-ins sent to JavaScript, in order. */
    public final List<JsMessage> messages = new ArrayList<>();

    public AppHost() {
        connectWifi(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = (SystemWebView) activity.findViewById(100);
        jsApi = (ExposedJsApi) shadowOf((WebView) webView).getJavascriptInterface("_cordovaNative");
        final String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        shadowOf((WebView) webView).getWebChromeClient().onJsPrompt(webView, ORIGIN, "", "gap_init:0", result);
        secret = Integer.parseInt(answer[0]);
        if (api == null) {
            try {
                URL url = new URL(cordovaWebView().getPreferences().getString("DtCloudApiUrl", null));
                api = new DtCloudApiServer(url.getPort(), activity.getPackageManager().getApplicationInfo(
                        activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("DTCLOUD_APPKEY"),
                        cordovaWebView().getPreferences().getString("DtCloudServiceIp", null));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void connectWifi(Application app) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        shadowOf(connectivity).setBackgroundDataSetting(true);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.gateway = 0x0100007f;
        dhcp.netmask = 0x000000ff;
        shadowOf(app.getSystemService(WifiManager.class)).setDhcpInfo(dhcp);
    }

    public CordovaWebView cordovaWebView() {
        return webView.getCordovaWebView();
    }

    /** cordova.exec(service, action, args): returns the callback id. */
    public String exec(String service, String action, String argsJson) {
        String callbackId = service + (nextCallbackId++);
        try {
            receive(jsApi.exec(secret, service, action, callbackId, argsJson));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return callbackId;
    }

    /** cordova.exec and its first answer, or null when none came within timeoutMillis. */
    public JsMessage call(String service, String action, String argsJson, long timeoutMillis) {
        return await(exec(service, action, argsJson), timeoutMillis);
    }

    /** Lets the app run for a while: the main looper, the services it starts, what it sends to JavaScript. */
    public void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            startServices();
            try {
                receive(jsApi.retrieveJsMessages(secret, false));
                Thread.sleep(10);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Waits for the first message to callbackId not yet taken, at most timeoutMillis; null if none came. */
    public JsMessage await(String callbackId, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            for (JsMessage message : messages) {
                if (!message.taken && callbackId.equals(message.callbackId)) {
                    message.taken = true;
                    return message;
                }
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            pump(20);
        }
    }

    private void startServices() {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            if (DTService.class.getName().equals(intent.getComponent().getClassName())) {
                serviceIntents.add(intent);
                if (service == null) {
                    service = Robolectric.buildService(DTService.class, intent).create().get();
                }
                service.onStartCommand(intent, 0, nextStartId++);
            }
        }
    }

    private void receive(String packed) {
        if (packed == null) {
            return;
        }
        int i = 0;
        while (i < packed.length() && packed.charAt(i) != '*' && packed.charAt(i) != '@') {
            int space = packed.indexOf(' ', i);
            int length = Integer.parseInt(packed.substring(i, space));
            JsMessage message = JsMessage.decode(packed.substring(space + 1, space + 1 + length));
            if (message != null) {
                messages.add(message);
            }
            i = space + 1 + length;
        }
    }

    /** A plug-in result as cordova.js decodes it. */
    public static class JsMessage {
        public String callbackId;
        public boolean success;
        public boolean keepCallback;
        /** The payload: a string's text, or the JSON, number or boolean as written. */
        public String payload;
        boolean taken;

        static JsMessage decode(String encoded) {
            if (encoded.charAt(0) == 'J') {
                return null;
            }
            JsMessage message = new JsMessage();
            message.success = encoded.charAt(0) == 'S';
            message.keepCallback = encoded.charAt(1) == '1';
            int first = encoded.indexOf(' ');
            int second = encoded.indexOf(' ', first + 1);
            message.callbackId = encoded.substring(first + 1, second);
            String payload = encoded.substring(second + 1);
            char kind = payload.isEmpty() ? 'N' : payload.charAt(0);
            message.payload = kind == 's' || kind == 'n' ? payload.substring(1)
                    : kind == 't' ? "true" : kind == 'f' ? "false" : kind == 'N' ? null : payload;
            return message;
        }

        @Override
        public String toString() {
            return (success ? "success " : "error ") + callbackId + ": " + payload;
        }
    }
}
