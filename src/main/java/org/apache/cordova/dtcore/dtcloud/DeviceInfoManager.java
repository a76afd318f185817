/*
 * Receives device-state, device-message and firmware callbacks from the push SDK on one shared
 * instance. Each event becomes a JSON string whose "action" field names the event type, and it
 * goes to JavaScript through DtNativeCallJsPlugin.CallJs, which drops it until the JS side has
 * initialized. Exceptions while building JSON or parsing payloads are printed and swallowed.
 */
package org.apache.cordova.dtcore.dtcloud;

import android.text.TextUtils;

import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.dtcloud.push.DTIDeviceStateCallback;
import com.bradavan.dtcloud.push.DTIFirmwareUpgradeCallback;

import org.apache.cordova.dtcore.DtNativeCallJsPlugin;
import org.json.JSONObject;

public class DeviceInfoManager implements DTIDeviceStateCallback, DTIDeviceMessageCallback, DTIFirmwareUpgradeCallback {
    private static DeviceInfoManager mInstance;

    private DeviceInfoManager() {
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from creating two instances.
     */
    public static DeviceInfoManager getInstance() {
        if (mInstance == null) {
            synchronized (DeviceInfoManager.class) {
                if (mInstance == null) {
                    mInstance = new DeviceInfoManager();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void onDeviceOnlineNotice(DTDeviceState deviceState) {
        deviceStateChanged(deviceState);
    }

    @Override
    public void onDeviceOfflineNotice(DTDeviceState deviceState) {
        deviceStateChanged(deviceState);
    }

    /**
     * Online and offline notices share one action, so the JS side tells them apart only by the
     * nearOnline and remoteOnline flags, sent as 1 or 0 rather than booleans.
     */
    private void deviceStateChanged(DTDeviceState deviceState) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "ACTION_DEVICE_ONLINE_UPDATE");
            jsonObject.put("mac", deviceState.getMac());
            jsonObject.put("nearOnline", deviceState.isNearOnline() ? 1 : 0);
            jsonObject.put("remoteOnline", deviceState.isRemoteOnline() ? 1 : 0);
            DtNativeCallJsPlugin.CallJs(jsonObject.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceive(String mac, byte[] data) {
        try {
            // The first byte picks the parser: 0x6b means key-value text for DeviceKData, and
            // anything else is handed to DeviceUartData. An empty array throws here and is caught
            // below.
            if (data[0] == 0x6b) {
                //k data
                DeviceKData deviceKData = DeviceKData.obtainDeviceResult(new String(data));
                handleKData(mac, deviceKData);
            } else {
                //uart data
                DeviceUartData deviceUartData = new DeviceUartData(data);
                deviceUartData.parseData();
                handleUartData(mac, deviceUartData);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void handleKData(String mac, DeviceKData deviceKData) {
    }

    private void handleUartData(String mac, DeviceUartData deviceUartData) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "ACTION_DEVICE_DATA_UPDATE");
            jsonObject.put("mac", mac);
            jsonObject.put("type", deviceUartData.msgTypeHex);
            jsonObject.put("data", deviceUartData.msgBodyHex);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        DtNativeCallJsPlugin.CallJs(jsonObject.toString());
    }

    @Override
    public void onFirmwareData(DTFirmwareUpgradeResult dtFirmwareUpgradeResult) {
        if (dtFirmwareUpgradeResult != null) {
            String mac = dtFirmwareUpgradeResult.getMac();
            // A null result or an empty MAC sends nothing to JavaScript.
            if (!TextUtils.isEmpty(mac)) {
                int result = dtFirmwareUpgradeResult.getResult();
                int upgrade = 0;
                // upgrade is 1 only for RESULT_DOWNLOAD_OK; every other result code reports 0.
                if (result == DTFirmwareUpgradeResult.RESULT_DOWNLOAD_OK) {
                    upgrade = 1;
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "ACTION_DEVICE_FIRMWARE_UPGRADE");
                    jsonObject.put("mac", mac);
                    jsonObject.put("upgrade", upgrade);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                DtNativeCallJsPlugin.CallJs(jsonObject.toString());
            }
        }
    }

}
