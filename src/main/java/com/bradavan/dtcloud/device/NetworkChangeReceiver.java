/*
 * Reacts to network broadcasts forwarded by NetworkStateMonitor, starting or stopping the LAN
 * components through DeviceNoticeManager and adjusting DeviceStateManager, then logs one line
 * built from the branches taken. A Wi-Fi state change starts the push client and broadcast server
 * on CONNECTED, and otherwise stops them and marks every device cloud-offline. For that same
 * action, any connectivity then triggers a remote state fetch, and none marks all devices
 * LAN-offline.
 */
package com.bradavan.dtcloud.device;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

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
    // Supplicant connection changes only add the action to the log.
    if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
      // only logged
    }
    else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
      // Reads the NetworkInfo extra; only Wi-Fi type info starts or stops components.
      NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
      if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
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
      if (DeviceInfo.isNetworkConnected(DeviceNoticeManager.context)) {
        loggerBuffer.append("------Network Connected");
        DeviceStateManager.getInstance().fetchRemoteStates();
      } else {
        loggerBuffer.append("------Network Disconnected");
        DeviceStateManager.getInstance().markAllLanOffline();
      }
    } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
      if (DeviceInfo.isNetworkConnected(DeviceNoticeManager.context)) {
        loggerBuffer.append("------Network Connected");
        // For connectivity changes, a fetch runs only when no device is LAN-online.
        if (DeviceStateManager.getInstance().noneOnline())
          DeviceStateManager.getInstance().fetchRemoteStates();
      } else {
        loggerBuffer.append("------Network Disconnected");
        DeviceStateManager.getInstance().markAllLanOffline();
    }
    else if (DeviceInfo.isNetworkConnected(DeviceNoticeManager.context)) {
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
