/*
 * Maps firmware check and upgrade replies to one of the RESULT_ codes plus the device MAC. One
 * factory parses a key-value message, and the other converts a device-info status after a
 * download.
 */
package com.bradavan.dtcloud.push;

import com.bradavan.dtcloud.discovery.DeviceInfo;
import com.bradavan.dtcloud.discovery.KeyValueMessage;
import com.bradavan.dtcloud.util.StringUtils;

public class DTFirmwareUpgradeResult {
    public static final int RESULT_ERROR_NO_NETWORK = -1;
    public static final int RESULT_ERROR_OTHER = 0;
    public static final int RESULT_NO_ACCESS = -2;
    public static final int RESULT_HAS_NEW_VERSION = 1;
    public static final int RESULT_NO_NEW_VERSION = 2;
    public static final int RESULT_DOWNLOAD_START = 3; // 开始下载新版固件
    public static final int RESULT_DOWNLOADING = 4;
    public static final int RESULT_DOWNLOAD_OK = 5;
    public static final int RESULT_DOWNLOAD_FAILED = 6;

    public static final int TYPE_CHECK_VERSION = 1;
    public static final int TYPE_UPGRADE = 2;

    private String mac;
    private int result = RESULT_ERROR_OTHER;

    /**
     * Checks run in order and the first match wins. An empty k1 gives RESULT_ERROR_OTHER, then k7
     * equal to "2" gives RESULT_NO_ACCESS, then k11 is read as bit flags. type only matters once
     * all three tested bits are set.
     */
    public static DTFirmwareUpgradeResult instance(String message, int type) {
        KeyValueMessage kv = KeyValueMessage.parse(message);
        DTFirmwareUpgradeResult result = new DTFirmwareUpgradeResult();
        result.mac = kv.get("k1");
        if (StringUtils.isEmpty(result.mac)) {
            result.result = RESULT_ERROR_OTHER;
            return result;
        }

        String errCode = kv.get("k7");
        if (errCode != null && errCode.equals("2")) {
            result.result = RESULT_NO_ACCESS;
            return result;
        }

        // k11 holds status bit flags reported by the device
        String state = kv.get("k11");
        if (StringUtils.isEmpty(state)) {
            result.result = RESULT_ERROR_OTHER;
        } else {
            try {
                // A non-numeric k11 makes valueOf throw, and the catch turns that into
                // RESULT_ERROR_OTHER.
                int resultCode = Integer.valueOf(state);
                // The lowest clear bit decides. k11 "5" (binary 101) has bit 1 clear and gives
                // RESULT_DOWNLOADING, "3" (011) gives RESULT_NO_NEW_VERSION, and "7" (111) falls
                // through to the type check.
                if ((resultCode & 1) == 0) {
                    result.result = RESULT_ERROR_NO_NETWORK;
                } else if ((resultCode & 0x02) == 0) {
                    result.result = RESULT_DOWNLOADING;
                } else if ((resultCode & 0x04) == 0) {
                    result.result = RESULT_NO_NEW_VERSION;
                } else if (TYPE_CHECK_VERSION == type) {
                    result.result = RESULT_HAS_NEW_VERSION;
                } else {
                    result.result = RESULT_DOWNLOAD_START;
                }
            } catch (Throwable e) {
                result.result = RESULT_ERROR_OTHER;
            }
        }

        return result;
    }

    public static DTFirmwareUpgradeResult instance(DeviceInfo deviceInfo) {
        DTFirmwareUpgradeResult result = new DTFirmwareUpgradeResult();
        result.mac = deviceInfo.getMac();
        // The raw status is held here only briefly: 1 becomes RESULT_DOWNLOAD_OK and any other
        // value becomes RESULT_DOWNLOAD_FAILED.
        result.result = deviceInfo.getStatus();
        if (result.result == 1) {
            result.result = RESULT_DOWNLOAD_OK;
        } else {
            result.result = RESULT_DOWNLOAD_FAILED;
        }
        return result;
    }

    public String getMac() {
        return mac;
    }

    public int getResult() {
        return result;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
