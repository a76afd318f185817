/*
 * Reuses every step of QkWifiModular's pairing and changes only the address the Wi-Fi payload is
 * sent to. The AP search runs apart from pairing, under its own searcher and lock, and is a
 * separate singleton from the parent's.
 */
package com.bradavan.dtcloud.device.wifi.lx;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.dtcloud.config.AppConfig;
import com.bradavan.dtcloud.device.wifi.qk.QkWifiModular;
import com.bradavan.dtcloud.discovery.DeviceInfo;
import com.bradavan.dtcloud.discovery2.DeviceSearcher;

import java.net.InetAddress;

/**
 * LX 模块配网：手机连在模块的热点上，WiFi 信息发给热点的网关（即模块），其余同 QK；
 * AP 搜索：在当前网络上搜索模块，找到的模块经 onApDeviceFound 报告
 */
public class LxWifiModular extends QkWifiModular {
    private static LxWifiModular instance = null;
    private DeviceSearcher apSearcher;

    private LxWifiModular() {
    }

    public static LxWifiModular getInstance() {
        if (instance == null) {
            synchronized (LxWifiModular.class) {
                if (instance == null) {
                    instance = new LxWifiModular();
                }
            }
        }
        return instance;
    }

    @Override
    protected InetAddress getConfigAddress() throws Exception {
        WifiManager wifi = (WifiManager) DtCloudManager.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        int gateway = dhcp.gateway;
        // DhcpInfo.gateway packs the IPv4 address low byte first, so the bytes are taken in that
        // order; for example 0x0104A8C0 gives 192.168.4.1.
        return InetAddress.getByAddress(new byte[]{(byte) gateway, (byte) (gateway >> 8), (byte) (gateway >> 16), (byte) (gateway >> 24)});
    }

    @Override
    public synchronized void startApSearch() {
        // Each call builds a new searcher keyed by AppConfig.fixedId, whereas pairing keys its
        // searcher by the cloud key.
        apSearcher = new DeviceSearcher(AppConfig.fixedId);
        apSearcher.setListener(new ApSearchListener(this));
        apSearcher.start();
    }

    synchronized void onApDeviceFound(DeviceInfo device) {
        // Finds that arrive after stopApSearch has cleared apSearcher are dropped; a true answer
        // from the listener ends the search.
        if (apSearcher != null && listener != null && listener.onApDeviceFound(device)) {
            stopApSearch();
        }
    }

    @Override
    public synchronized void stopApSearch() {
        if (apSearcher != null) {
            apSearcher.stop();
            apSearcher = null;
        }
    }
}
