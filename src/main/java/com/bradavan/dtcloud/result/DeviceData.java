/*
 * Serializable record of one device's identifiers, type, status, switch value and MAC.
 */
package com.bradavan.dtcloud.result;

import java.io.Serializable;

public class DeviceData implements Serializable{

	public String device_id;
	
	public String name;
	
	public String id;
	
	public int type;
	
	public int status;
	
	public int _switch;
	
	public String mac;

}
