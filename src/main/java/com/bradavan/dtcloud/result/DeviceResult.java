/*
 * Pairs the inherited error fields with an array of device records.
 */
package com.bradavan.dtcloud.result;

public class DeviceResult extends BaseResult {
	
	public DeviceData[] data;
}
