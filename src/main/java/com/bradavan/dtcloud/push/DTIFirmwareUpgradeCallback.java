/*
 * Single callback that hands over a firmware upgrade result object.
 */
package com.bradavan.dtcloud.push;

public interface DTIFirmwareUpgradeCallback {
    void onFirmwareData(DTFirmwareUpgradeResult result);
}
