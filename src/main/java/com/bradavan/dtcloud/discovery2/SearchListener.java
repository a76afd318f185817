package com.bradavan.dtcloud.discovery2;

import com.bradavan.dtcloud.discovery.DeviceInfo;

public interface SearchListener {
	/**
	 * Called on the search receive thread once for every parsed reply, so the same device can be
	 * reported repeatedly.
	 */
	public void onDeviceFound(DeviceInfo device);
}
