/*
 * Pairs a module by sending its Wi-Fi credentials over UDP from a background thread once a second,
 * while a DeviceSearcher keyed by the cloud key waits for the module to appear; init must set the
 * credentials before start. Pairing ends through stop in three ways: the listener accepts a found
 * device, the send loop ends on its own through the 45-second limit or a send error, or stop is
 * called from outside.
 */
package com.bradavan.dtcloud.device.wifi.qk;

import android.content.Context;

import com.bradavan.dtcloud.device.wifi.BaseDiscovery;
import com.bradavan.dtcloud.discovery.DeviceInfo;
import com.bradavan.dtcloud.discovery2.DeviceScanner;
import com.bradavan.dtcloud.discovery2.DeviceSearcher;
import com.bradavan.dtcloud.util.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * QK 模块配网：把 WiFi 信息（ssid$…&pwd$…&user$…）每秒广播到模块的配网端口，
 * 模块连上路由后用 DeviceSearcher 找到它，45 秒超时
 */
public class QkWifiModular extends BaseDiscovery {
    /** 模块接收配网信息的 UDP 端口 */
    public static final int CONFIG_PORT = 8092;

    private static QkWifiModular instance = null;
    final String TAG = getClass().getSimpleName();
    private final long timeoutMillis = 45000L;

    private String ssid;
    private String password;
    private String cloudKey;
    private DeviceSearcher searcher;
    /**
     * Marks the current send thread. Stop clears it and start replaces it, so an older thread sees
     * it is no longer current and quits.
     */
    private volatile Thread sender;
    volatile boolean running = false;

    protected QkWifiModular() {
    }

    public static QkWifiModular getInstance() {
        if (instance == null) {
            synchronized (QkWifiModular.class) {
                if (instance == null) {
                    instance = new QkWifiModular();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context context, String ssid, String password, String cloudKey) {
        this.ssid = ssid;
        this.password = password;
        this.cloudKey = cloudKey;
    }

    /** 配网信息发往的地址：QK 模块收广播 */
    protected InetAddress getConfigAddress() throws Exception {
        return DeviceScanner.getBroadcastAddress();
    }

    @Override
    public synchronized void start() {
        super.start();
        running = true;
        // For example ssid Home, password abc and key k give the bytes of
        // ssid$Home&pwd$abc&user$k, in the platform's default charset.
        final byte[] config = ("ssid$" + ssid + "&pwd$" + password + "&user$" + cloudKey).getBytes();
        sender = new Thread("QkWifiModular-Config") {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.setBroadcast(true);
                    InetAddress address = getConfigAddress();
                    // Roughly 45 packets go out, one per second; the loop also ends within a
                    // second of stop clearing running and sender.
                    while (running && sender == this && System.currentTimeMillis() - startTime < timeoutMillis) {
                        socket.send(new DatagramPacket(config, config.length, address, CONFIG_PORT));
                        Thread.sleep(1000);
                    }
                } catch (Throwable e) {
                    Logger.log(TAG, "Send Config Error : " + e.toString());
                }
                // Reached both on the time limit and after a send error; a thread that was stopped
                // or replaced skips the timeout report.
                if (running && sender == this) {
                    Logger.log(TAG, "connect time out");
                    if (listener != null) {
                        listener.onTimeout();
                    }
                    QkWifiModular.this.stop();
                }
            }
        };
        sender.start();
        searcher = new DeviceSearcher(cloudKey);
        searcher.setListener(this);
        searcher.start();
    }

    @Override
    public void onDeviceFound(DeviceInfo device) {
        // Ignored once stopped; a true answer from the listener ends pairing.
        if (running && listener != null && listener.onConnect(device)) {
            stop();
        }
    }

    @Override
    public synchronized void stop() {
        super.stop();
        running = false;
        sender = null;
        if (searcher != null) {
            searcher.stop();
            searcher = null;
        }
    }
}
