package com.bradavan.dtcloud.device;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.bradavan.dtcloud.net.NetworkStateObserver;
import com.bradavan.dtcloud.util.DeviceInfo;
import com.bradavan.dtcloud.util.Logger;

final class NetworkChangeReceiver
  implements NetworkStateObserver
{

  @Override
  public void onNetworkStateReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    StringBuffer loggerBuffer = new StringBuffer();
    loggerBuffer.append("------action : " + action);
    if (action.equals("android.net.wifi.supplicant.CONNECTION_CHANGE")) {
      boolean isConnected = intent.getBooleanExtra("connected", false);
      if (isConnected == true);

    }
    else if (action.equals("android.net.wifi.STATE_CHANGE")) {
      NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra("networkInfo");
      if (networkInfo.getType() == 1) {
        if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
          loggerBuffer.append("------TYPE_WIFI Connected");
          DeviceNoticeManager.startPushClient();
          DeviceNoticeManager.startBroadcastServer();
        } else {
          loggerBuffer.append("------TYPE_WIFI Disconnected");
          DeviceNoticeManager.stopPushClient();
          DeviceNoticeManager.stopBroadcastServer();
          DeviceStateManager.getInstance().markAllCloudOffline();
        }
      }
      if (true == DeviceInfo.isNetworkConnected(DeviceNoticeManager.context)) {
        loggerBuffer.append("------Network Connected");
        DeviceStateManager.getInstance().fetchRemoteStates();
      } else {
        loggerBuffer.append("------Network Disconnected");
        DeviceStateManager.getInstance().markAllLanOffline();
      }
    } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE"))
      if (true == DeviceInfo.isNetworkConnected(DeviceNoticeManager.context)) {
        loggerBuffer.append("------Network Connected");
        if (DeviceStateManager.getInstance().noneOnline())
          DeviceStateManager.getInstance().fetchRemoteStates();
      } else {
        loggerBuffer.append("------Network Disconnected");
        DeviceStateManager.getInstance().markAllLanOffline();
    }
    else if (true == DeviceInfo.isNetworkConnected(DeviceNoticeManager.context)) {
      loggerBuffer.append("------Network Connected");
      if (DeviceStateManager.getInstance().noneOnline())
        DeviceStateManager.getInstance().fetchRemoteStates();
    } else {
      loggerBuffer.append("------Network Disconnected");
      DeviceStateManager.getInstance().markAllLanOffline();
    }

    Logger.log("onNetworkStateReceive", loggerBuffer.toString());
  }
}
