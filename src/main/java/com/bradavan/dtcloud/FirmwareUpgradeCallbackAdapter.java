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
        if (upgradeType == 2) {
            // 类型 2 只有结果为 3 或 4 时才视为成功
            if (result.getResult() == 3
                    || result.getResult() == 4) {
                callback.onSuccess(result, 0);
            } else {
                callback.onFail("固件下载失败", result.getResult(), null);
            }
        } else {
            callback.onSuccess(result, 0);
        }
    }
}
