/*
 * Base for a pairing method: a subclass receives the Wi-Fi name, password and cloud key through
 * init, and reports the modules it finds through the shared listener field. The start, stop and
 * AP-search hooks do nothing unless a subclass overrides them.
 */
package com.bradavan.dtcloud.device.wifi;

import android.content.Context;

import com.bradavan.dtcloud.device.connect.DeviceConnectListener;
import com.bradavan.dtcloud.discovery.DeviceInfo;
import com.bradavan.dtcloud.discovery2.SearchListener;

/**
 * 配网方式的基类：把 WiFi 信息交给模块，再用 DeviceSearcher 找到它
 */
public abstract class BaseDiscovery implements SearchListener {

    /**
     * Null until setListener is called.
     */
    public DeviceConnectListener listener;

    public void setListener(DeviceConnectListener listener) {
        this.listener = listener;
    }

    public abstract void init(Context context, String ssid, String password, String cloudKey);

    public void start() {
    }

    public void stop() {
    }

    public void startApSearch() {
    }

    public void stopApSearch() {
    }

    /**
     * DeviceSearcher 找到模块时回调
     */
    @Override
    public abstract void onDeviceFound(DeviceInfo device);
}
