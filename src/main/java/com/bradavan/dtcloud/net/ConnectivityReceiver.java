/*
 * Passes every broadcast it receives straight to its NetworkStateMonitor, which hands it on to
 * that monitor's registered observers.
 */
package com.bradavan.dtcloud.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectivityReceiver extends BroadcastReceiver {

	final NetworkStateMonitor monitor;

	ConnectivityReceiver(NetworkStateMonitor m) {
		monitor = m;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		monitor.dispatchNetworkState(context, intent);
	}

}
