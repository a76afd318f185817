package com.bradavan.dtcloud.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DTService$PingSender extends BroadcastReceiver {
    final DTService service;

    public DTService$PingSender(DTService dtService) {
        this.service = dtService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.service.sendPingMsg();
    }
}
