/*
 * Parses raw firmware results into a DTFirmwareUpgradeResult, giving the type stored at
 * construction to instance as well. For the upgrade type only a download-start or downloading
 * result counts as success, and any other result becomes a failure. Other types always succeed,
 * and failures from below keep only their error code.
 */
package com.bradavan.dtcloud;

import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIOperateCallback;

final class FirmwareUpgradeCallbackAdapter implements DTIOperateCallback {
    final int upgradeType;
    final DTIOperateCallback callback;

    FirmwareUpgradeCallbackAdapter(int type, DTIOperateCallback listener) {
        upgradeType = type;
        callback = listener;
    }

    @Override
    public void onFail(Object data, int errcode, String info) {
        callback.onFail("执行错误", errcode, null);
    }

    @Override
    public void onSuccess(Object data, int errcode) {
        DTFirmwareUpgradeResult result = DTFirmwareUpgradeResult.instance(data.toString(), upgradeType);
        if (upgradeType == DTFirmwareUpgradeResult.TYPE_UPGRADE) {
            // 升级只有开始下载或下载中才视为成功
            if (result.getResult() == DTFirmwareUpgradeResult.RESULT_DOWNLOAD_START
                    || result.getResult() == DTFirmwareUpgradeResult.RESULT_DOWNLOADING) {
                callback.onSuccess(result, 0);
            } else {
                // The parsed result value is sent in place of an error code, so a result outside
                // the two accepted ones surfaces through the failure code.
                callback.onFail("固件下载失败", result.getResult(), null);
            }
        } else {
            callback.onSuccess(result, 0);
        }
    }
}
