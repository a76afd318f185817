package com.bradavan.dtcloud.multicast;

import android.content.Context;

import com.bradavan.dtcloud.device.wifi.BaseDiscovery;
import com.bradavan.dtcloud.discovery2.DeviceSearcher;
import com.bradavan.dtcloud.connect.SmartLinkConnector;
import com.bradavan.dtcloud.util.DeviceInfo;

import java.util.zip.CRC32;

/**
 * 标准设备连接
 */
public class MulticastDiscovery extends BaseDiscovery {
    // LOG TAG
    final String TAG = MulticastDiscovery.class.getSimpleName();

    private static MulticastDiscovery instance = null;
    Context context;
    private String deviceName;
    private String deviceKey;
    private String serverAddress;
    private MulticastSender sender;

    public MulticastDiscovery() {
    }

    public static MulticastDiscovery getInstance() {
        if (instance == null) {
            synchronized(SmartLinkConnector.class){
                if (instance == null) {
                    instance = new MulticastDiscovery();
                }
            }
        }
        return instance;
    }

    private DeviceSearcher connection = null;

    boolean running = false;
    private TimeoutWatcher watchdog = null;

    private final long timeoutMillis = 45000L;

    final void ensureStarted() {
        synchronized (this) {
            if (running == false){
                return;
            }
            if (connection == null) {
                connection = new DeviceSearcher(serverAddress);
                connection.setListener(this);
            }
            connection.start();
            if (watchdog == null) {
                watchdog = new TimeoutWatcher(this);
                watchdog.start();
            }
        }
    }

    private void sendDiscovery() {
        // 发送设备链接
        sender = new MulticastSender(this);

        CRC32 crc2 = new CRC32();
        crc2.reset();
        crc2.update(deviceKey.getBytes());
        sender.keyCrc = (int) crc2.getValue() & 0xffffffff;
        sender.keyBytes = deviceKey.getBytes();
        sender.keyLength = sender.keyBytes.length;

        sender.name = deviceName;
        sender.nameLength = deviceName.getBytes().length;
        crc2.reset();
        crc2.update(sender.name.getBytes());
        sender.nameCrc = (int) crc2.getValue() & 0xffffffff;

        sender.mac = new char[6];
        sender.magic = new char[6];
        sender.magic[0] = 0x45;
        sender.magic[1] = 0x5A;
        sender.magic[2] = 0x50;
        sender.magic[3] = 0x52;
        sender.magic[4] = 0x32;
        sender.magic[5] = 0x32;

        String mac = DeviceInfo.getMacAddress(context);
        String[] macStr = mac.split(":");
        for (int i = 0; i < 6; i++) {
            sender.mac[i] = (char) Integer.parseInt(macStr[i], 16);
        }
        sender.reset();
        sender.execute("");
    }

    /**
     * 开启设备链接
     */
    @Override
    public void start() {
        super.start();
        synchronized (this) {
            running = true;
            sendDiscovery();
        }
    }

    @Override
    public void init(Context context, String deviceName, String deviceKey, String serverAddress) {
        this.context = context;
        this.deviceName = deviceName;
        this.deviceKey = deviceKey;
        this.serverAddress = serverAddress;
    }

    /**
     * 连接到设备回调
     *
     * @param device
     *            连接成功
     */
    @Override
    public void onDeviceFound(com.bradavan.dtcloud.discovery.DeviceInfo device) {
        if (running && (listener != null ? listener.onConnect(device) : false)) {
            stop();
        }
    }

    /**
     * 停止连接一切东西
     */
    @Override
    public void stop() {
        super.stop();
        synchronized (this) {
            running = false;
            if (sender != null) {
                sender.cancel(true);
                sender = null;
            }
            if (connection != null) {
                connection.stop();
                connection = null;
            }
            if (watchdog != null) {
                watchdog.cancelled = true;
                watchdog = null;
            }
        }
    }

}
