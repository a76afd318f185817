/*
 * Lazily created singleton holding a MAC-keyed map of DeviceState and a list of state callbacks;
 * creating it starts a StateCheckThread that expires stale cloud state. LAN state comes from
 * updateDeviceState and the bulk mark methods, cloud state from markDeviceOnline,
 * markAllCloudOffline and the checker. DeviceState calls back into notifyOnline and notifyOffline,
 * which fan out to every registered callback. fetchRemoteStates asks the server for states through
 * a RemoteStateQuery.
 */
package com.bradavan.dtcloud.device;

import com.bradavan.dtcloud.discovery.KeyValueReply;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTIDeviceStateCallback;
import com.bradavan.dtcloud.util.Logger;
import com.bradavan.dtcloud.util.StringUtils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @brief                     设备在线状态管理器
 */
public class DeviceStateManager {

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile DeviceStateManager instance;
    private CopyOnWriteArrayList<DTIDeviceStateCallback> stateCallbacks = null;

    final static String TAG = DeviceStateManager.class.getSimpleName();
    ConcurrentHashMap<String, DeviceState> devices = null;
    private StateCheckThread checkerThread = null;

    private DeviceStateManager() {
        stateCallbacks = new CopyOnWriteArrayList<DTIDeviceStateCallback>();
        devices = new ConcurrentHashMap<String, DeviceState>();
        checkerThread = new StateCheckThread(this);
        checkerThread.start();
    }

    public static DeviceStateManager getInstance() {
        if (instance == null) {
            synchronized (DeviceStateManager.class) {
                if (instance == null) {
                    instance = new DeviceStateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for an empty MAC or one not in the map.
     */
    public DeviceState getDevice(String mac) {
        DeviceState device = null;
        if (StringUtils.isEmpty(mac)) {
            return null;
        }
        try {
            device = devices.get(mac);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return device;
    }

    /**
     * Reads the MAC from key k1 and the flag from k5: "1" sets LAN online, "0" offline, and any
     * other value sets nothing, though a new entry is still stored. A new device is put in the map
     * only after its state is set, so its online notice (from -1 to 1) fires before getDevice can
     * find it.
     */
    public void updateDeviceState(KeyValueReply reply) {

        String mac = reply.get("k1");
        String update = reply.get("k5");
        DeviceState deviceState = devices.get(mac);
        boolean isNew;
        if (deviceState == null) {
            deviceState = new DeviceState();
            deviceState.setMac(mac);
            isNew = true;
        } else {
            isNew = false;
        }
        if (update.equals("1")) {
            deviceState.setLanState(1);
        } else {
            if (update.equals("0")) {
                deviceState.setLanState(0);
            }
        }
        if (isNew) {
            devices.put(mac, deviceState);
        }
    }

    public void addStateCallback(DTIDeviceStateCallback callback) {
        if (!this.stateCallbacks.contains(callback)) {
            this.stateCallbacks.add(callback);
        }
    }

    public void putDevice(String devMac, DeviceState state) {
        devices.put(devMac, state);
    }

    /**
     * Creates the entry if needed and keeps the old name when the new one is empty. It then sets
     * cloud state 1, which refreshes lastSeenTime and so restarts the 30-second expiry.
     */
    public void markDeviceOnline(String mac, String name) {
        if (!StringUtils.isEmpty(mac)) {
            DeviceState device = devices.get(mac);
            if (device == null) {
                device = new DeviceState();
                device.setMac(mac);

                devices.put(mac, device);
            }
            if (!StringUtils.isEmpty(name)) {
                device.setName(name);
            }
            device.setCloudState(1);
        }
    }


    /**
     * Only isDeleteAll decides the outcome: true marks every device LAN-offline.
     */
    public void resetDevicesOnFlag(String devFlag, boolean isDeleteAll){
        if (isDeleteAll) {
            markAllLanOffline();
        }
    }

    /**
     * Any device whose MAC has no non-null entry in macStatus goes LAN-offline; listed devices are
     * left as they are, whatever the value, and are not set online. E.g. with map {A:1} and
     * devices A and B, only B changes.
     */
    public void updateOnlineDevices(HashMap<String, Integer> macStatus){
        Enumeration<DeviceState> em = devices.elements();

        // 遍历在线状态
        while(em.hasMoreElements()){
            DeviceState rDev = em.nextElement();

            if(null == macStatus.get(rDev.getMac())){
                rDev.setLanState(0);
            }
        }
    }

    /**
     * Returns the live map, not a copy, so changes through it reach the manager.
     */
    public Map<String, DeviceState> getDevices() {
        return this.devices;
    }

    public void notifyOffline(DeviceState dev) {
        Iterator<DTIDeviceStateCallback> iterator = this.stateCallbacks.iterator();
        while (iterator.hasNext()) {
            iterator.next().onDeviceOfflineNotice(DTDeviceState.instance(dev));
        }
        if (dev != null) {
            try {
                Logger.log("DeviceState", "OfflineNotice mac=" + dev.getMac());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public void removeStateCallback(DTIDeviceStateCallback callback) {
        this.stateCallbacks.remove(callback);
    }

    public void markAllCloudOffline() {
        for (Enumeration<DeviceState> enumeration = this.devices.elements();
             enumeration.hasMoreElements(); ) {
            DeviceState device = enumeration.nextElement();
            device.setCloudState(0);
        }
    }

    public void onDeviceChanged(DeviceState deviceState) {
    }

    public void markAllLanOffline() {
        Enumeration<DeviceState> enumeration = this.devices.elements();
        while (true) {
            if (!enumeration.hasMoreElements())
                return;
            DeviceState device = enumeration.nextElement();
            device.setLanState(0);
        }
    }

    /**
     * Checks LAN state only: a device that is online only through the cloud still counts as none.
     */
    public boolean noneOnline() {
        Enumeration<DeviceState> enumeration = this.devices.elements();
        boolean none = true;
        while (true) {
            if (!enumeration.hasMoreElements())
                return none;
            DeviceState device = enumeration.nextElement();
            if (device.isLanOnline()) {
                none = false;
            }
        }
    }

    public void fetchRemoteStates() {
        RemoteStateQuery query = new RemoteStateQuery(this, true);
        query.sendRequest();
    }

    /**
     * Returns without notifying for a null state; otherwise every callback gets a DTDeviceState
     * built from it, then the MAC is logged.
     */
    public void notifyOnline(DeviceState deviceState) {
        String devMac = "";
        if (deviceState == null)
            return;
        Iterator<DTIDeviceStateCallback> iterator = this.stateCallbacks.iterator();
        while (iterator.hasNext()) {
            iterator.next().onDeviceOnlineNotice(DTDeviceState.instance(deviceState));
        }
        try {
            devMac = deviceState.getMac();
            Logger.log("DeviceState", "OnlineNotice mac=" + devMac);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        this.onDeviceChanged(deviceState);
    }
}
