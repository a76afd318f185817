/*
 * Background loop started by DeviceStateManager: every 5 seconds it restarts the push client
 * unless DeviceNoticeManager is enabled and restarts the broadcast server (both no-ops without
 * Wi-Fi or when running). It then expires stale cloud state.
 */
package com.bradavan.dtcloud.device;

import com.bradavan.dtcloud.util.Logger;

import java.util.Enumeration;

class StateCheckThread extends Thread {

    final DeviceStateManager manager;
    long lastCheck;

    StateCheckThread(DeviceStateManager manager){
        this.manager = manager;
    }


    private void checkTimeouts(){
        Logger.log(DeviceStateManager.TAG, "checkDeviceState");
        Enumeration<DeviceState> deviceElems = manager.devices.elements();
        long nowtime = System.currentTimeMillis();

        /** 检查所有的设备是否超过30秒没有更新，若是，则设置为离线 */
        while(deviceElems.hasMoreElements()){
            DeviceState dev = deviceElems.nextElement();
            if(!dev.isCloudOnline())
                continue;
            // Devices that are cloud-online and were seen more than 30000 ms ago go cloud-offline;
            // e.g. last seen at 0 and checked at 35000 gives a gap of 35000 > 30000, so
            // setCloudState(0) fires an offline notice if LAN isn't online.
            if((nowtime - dev.getLastSeenTime()) <= 30000)
                continue;
            dev.setCloudState(0);
        }
    }

    @Override
    public void run() {
        Logger.log(DeviceStateManager.TAG , "DeviceStateCheckThread start");
        lastCheck = System.currentTimeMillis();

        for(;;){
            try {
                Thread.sleep(5000);
                if(!DeviceNoticeManager.isEnabled())
                    DeviceNoticeManager.startPushClient();
                DeviceNoticeManager.startBroadcastServer();

                checkTimeouts();
            } catch (InterruptedException e) {
                continue;
            }
        }
    }
}
