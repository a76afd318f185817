/*
 * Builds the scanner's packet once, then sends it to the broadcast address every 10 seconds until
 * stopSending is called. A failed send is logged and followed by the same sleep, so errors never
 * make the loop spin. Stopping takes effect only after the current sleep ends.
 */
package com.bradavan.dtcloud.discovery2;

import com.bradavan.dtcloud.util.Logger;

import java.net.DatagramPacket;

//发送数据线程
class ScanSendThread extends Thread {
	final DeviceScanner scanner;
	private volatile boolean stopped = false;
	
	public ScanSendThread(DeviceScanner scanner){
		this.scanner = scanner;
		setName("DeviceScan-SendThread");
	}
	
	public void stopSending(){
		stopped = true;
	}
	
	@Override
	public void run() {
		Logger.log(scanner.TAG, this.hashCode() + " DeviceScan Send Start;"
				+ " broadAddress is " + (scanner.broadcastAddress == null ? "" : scanner.broadcastAddress.toString()));	
		
		// Must run before toByteArray, which snapshots the bytes sent every round.
		scanner.initPacket();
		byte[] data = scanner.buffer.toByteArray();
		
		while(!stopped){
			try {
				DatagramPacket packet = new DatagramPacket(data, data.length, scanner.broadcastAddress, scanner.port);
				scanner.socket.send(packet);
				Logger.log(scanner.TAG, this.hashCode() + " DeviceScan Send Packet OK, body is "
						+ scanner.command + ", length is " + data.length);	
				
				Thread.sleep(scanner.interval);
			} catch (Throwable e) {
				Logger.log(scanner.TAG, this.hashCode() + " DeviceScan Send Packet Error: " + e.toString());
				try { Thread.sleep(scanner.interval); } catch(Throwable tex) { tex.printStackTrace(); }
			} 
		}
		Logger.log(scanner.TAG, this.hashCode() + " DeviceScan Send Stop");	
	}

}
