/*
 * Singleton that takes raw device traffic and routes it. UDP packets of protocol type 12 become
 * DeviceInfo notifications to the registered firmware callbacks. Discover raw packets update
 * DeviceStateManager. All other UDP, short and raw packets go to a ReplyHandler and then a
 * CommandHandler. It also passes a device's MAC and host address to DeviceStateManager. Every
 * entry point catches Throwable, so a malformed packet or a failing handler is printed and dropped
 * instead of reaching the caller.
 */
package com.bradavan.dtcloud.discovery;

import com.bradavan.dtcloud.device.DeviceStateManager;
import com.bradavan.dtcloud.handler.CommandHandler;
import com.bradavan.dtcloud.handler.PacketHandler;
import com.bradavan.dtcloud.handler.ReplyHandler;
import com.bradavan.dtcloud.packet.Packet;
import com.bradavan.dtcloud.packet.RawPacket;
import com.bradavan.dtcloud.packet.ShortPacket;
import com.bradavan.dtcloud.packet.UdpReceivePacket;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIFirmwareUpgradeCallback;
import com.bradavan.dtcloud.util.DebugLogger;
import com.bradavan.dtcloud.util.Logger;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirmwareUpgradeManager {
    /**
     * Declared volatile so that double-checked locking in getInstance publishes a fully built
     * object.
     */
    private static volatile FirmwareUpgradeManager instance;
    /**
     * The copy-on-write list lets callbacks be added or removed while notifyFirmwareData is
     * iterating; each loop walks a snapshot.
     */
    private CopyOnWriteArrayList<DTIFirmwareUpgradeCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Filled once in the constructor and not changed afterwards, so all dispatch methods can read
     * it without locking.
     */
    private ArrayList<PacketHandler> parsers = new ArrayList<>();

    public static FirmwareUpgradeManager getInstance() {
        if (instance == null)
            synchronized (FirmwareUpgradeManager.class) {
                if (instance == null)
                    instance = new FirmwareUpgradeManager();
            }
        return instance;
    }

    private FirmwareUpgradeManager() {
        // The order of adds sets the dispatch order: ReplyHandler sees each packet before
        // CommandHandler.
        parsers.add(new ReplyHandler());
        parsers.add(new CommandHandler());
    }

    public void addCallback(DTIFirmwareUpgradeCallback callback) {
        // Registering the same callback twice keeps one entry, so it is notified once per event.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(DTIFirmwareUpgradeCallback callback) {
        callbacks.remove(callback);
    }

    public void notifyFirmwareData(DeviceInfo deviceInfo) {
        for (DTIFirmwareUpgradeCallback callback : callbacks) {
            // A new DTFirmwareUpgradeResult is built for each callback. A throw from one callback
            // is printed, and the remaining callbacks still run.
            try {
                callback.onFirmwareData(DTFirmwareUpgradeResult.instance(deviceInfo));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    public void onPacket(byte[] bytes, DebugLogger logger) {
        try {
            UdpReceivePacket packet = new UdpReceivePacket(bytes, logger);
            packet.parse();

            // Type 12 packets go only to the firmware callbacks and skip the handlers; a null
            // device notifies no one.
            if (packet.protocolType == 12) {
                try {
                    DeviceInfo d = packet.parseDevice(packet.body);
                    if (d != null) {
                        // The body is decoded as UTF-8 only for this log line.
                        Logger.log("onFirmwareData", "Firmware Data: " + new String(packet.body, "utf-8"));
                        notifyFirmwareData(d);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                for (PacketHandler p : parsers) {
                    p.handleUdp(logger, packet);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void dispatchControl(byte[] value, DebugLogger logger) {
        try {
            ShortPacket packet = new ShortPacket(value);
            packet.parse();
            for (PacketHandler p : parsers) {
                p.handleShort(logger, packet);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void reportOnline(DeviceInfo info) {
        if (info == null) return;

        try {
            // A null address makes getHostAddress throw; the exception is caught and printed, and
            // the device is not marked.
            DeviceStateManager.getInstance().markDeviceOnline(info.getMac(), info.getAddress().getHostAddress());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void reportOffline(DeviceInfo info) {
        if (info == null) return;

        try {
            DeviceStateManager.getInstance().markDeviceOnline(info.getMac(), info.getAddress().getHostAddress());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void dispatchEvent(byte[] value, DebugLogger logger) {
        try {
            RawPacket packet = new RawPacket(value);
            packet.parse();
            // A discover packet is re-read from the whole byte array as text of key$value pairs
            // joined by '&'. It goes to DeviceStateManager instead of the handlers.
            if (packet.kind == Packet.DISCOVER) {
                KeyValueReply reply = KeyValueReply.parse(new String(value));

                DeviceStateManager.getInstance().updateDeviceState(reply);

            } else {
                for (PacketHandler p : parsers) {
                    p.handleRaw(logger, packet);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void dispatchFirmwareResponse(byte[] bytes, DebugLogger logger) {
        try {
            UdpReceivePacket packet = new UdpReceivePacket(bytes, logger);
            packet.parse();
            // Unlike onPacket, any protocol type is accepted here. A parsed device is marked
            // online with its MAC and host address.
            DeviceInfo device = packet.parseDevice(packet.body);
            if (device != null) {
                DeviceStateManager.getInstance().markDeviceOnline(device.getMac(), device.getAddress().getHostAddress());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
