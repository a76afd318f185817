/*
 * Single-method callback given the Context and Intent of a received network-state broadcast.
 */
package com.bradavan.dtcloud.net;

import android.content.Context;
import android.content.Intent;

public interface NetworkStateObserver {
	void onNetworkStateReceive(Context context, Intent intent);
}
