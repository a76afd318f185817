/*
 * Runs one configuration session. init stores the network name, password and cloud key, and start
 * launches a MulticastSender that encodes them. When the sender finishes its rounds, it calls
 * ensureStarted to begin a DeviceSearcher and a TimeoutWatcher. The running flag, set and cleared
 * under this object's lock, gates ensureStarted, onDeviceFound and the watcher's timeout, and stop
 * clears it before tearing the workers down.
 */
package com.bradavan.dtcloud.multicast;

import android.content.Context;

import com.bradavan.dtcloud.device.wifi.BaseDiscovery;
import com.bradavan.dtcloud.discovery2.DeviceSearcher;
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
    private String ssid;
    private String password;
    private String cloudKey;
    private MulticastSender sender;

    public MulticastDiscovery() {
    }

    /**
     * Lazily creates one shared instance, checking again under the class lock so two first callers
     * do not both construct it.
     */
    public static MulticastDiscovery getInstance() {
        if (instance == null) {
            synchronized(MulticastDiscovery.class){
                if (instance == null) {
                    instance = new MulticastDiscovery();
                }
            }
        }
        return instance;
    }

    private DeviceSearcher searcher = null;

    boolean running = false;
    private TimeoutWatcher watchdog = null;

    final long timeoutMillis = 45000L;

    /**
     * Called from the sender's background thread. It does nothing if stop ran first, and the null
     * checks reuse an existing searcher and watcher instead of creating new ones.
     */
    final void ensureStarted() {
        synchronized (this) {
            if (!running){
                return;
            }
            if (searcher == null) {
                searcher = new DeviceSearcher(cloudKey);
                searcher.setListener(this);
            }
            searcher.start();
            if (watchdog == null) {
                watchdog = new TimeoutWatcher(this);
                watchdog.start();
            }
        }
    }

    private void sendDiscovery() {
        // 发送设备链接
        sender = new MulticastSender(this);

        CRC32 crc = new CRC32();
        crc.reset();
        crc.update(password.getBytes());
        // The cast keeps the low 32 bits of the CRC32 value as an int bit pattern, so the result
        // can be negative.
        sender.keyCrc = (int) crc.getValue() & 0xffffffff;
        sender.keyBytes = password.getBytes();
        sender.keyLength = sender.keyBytes.length;

        sender.name = ssid;
        // Length and CRC are taken over the default-charset bytes, which are the same bytes the
        // sender later splits into chunks.
        sender.nameLength = ssid.getBytes().length;
        crc.reset();
        crc.update(sender.name.getBytes());
        sender.nameCrc = (int) crc.getValue() & 0xffffffff;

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
        // Requires at least six colon-separated hex parts; fewer throws
        // ArrayIndexOutOfBoundsException.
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
            // Set before sending so the sender's later ensureStarted call sees an active session.
            running = true;
            sendDiscovery();
        }
    }

    @Override
    public void init(Context context, String ssid, String password, String cloudKey) {
        this.context = context;
        this.ssid = ssid;
        this.password = password;
        this.cloudKey = cloudKey;
    }

    /**
     * 连接到设备回调
     *
     * @param device
     *            连接成功
     */
    @Override
    public void onDeviceFound(com.bradavan.dtcloud.discovery.DeviceInfo device) {
        if (running && listener != null && listener.onConnect(device)) {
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
            // Cleared first so a late ensureStarted, onDeviceFound or watcher timeout does
            // nothing. cancel(true) also interrupts the sender's sleep, which ends its loop.
            running = false;
            if (sender != null) {
                sender.cancel(true);
                sender = null;
            }
            if (searcher != null) {
                searcher.stop();
                searcher = null;
            }
            if (watchdog != null) {
                watchdog.cancelled = true;
                watchdog = null;
            }
        }
    }

}
