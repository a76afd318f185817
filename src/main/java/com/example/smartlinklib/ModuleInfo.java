/*
 * Mutable holder for a module's mid, MAC address and IP address strings, which are set and read
 * through plain accessors.
 */
package com.example.smartlinklib;

@Deprecated
public class ModuleInfo {
	private String mid, mac, ModuleIP;

	public String getMac() {
		return mac;
	}

	public String getMid() {
		return mid;
	}

	public String getModuleIP() {
		return ModuleIP;
	}

	public void setMac(String rmac) {
		mac = rmac;
	}

	public void setMid(String rmid) {
		mid = rmid;
	}

	public void setModuleIP(String rModuleIP) {
		ModuleIP = rModuleIP;
	}
}
