/*
 * Blocks on the scanner's socket until stopReceiving is called. Each reply is cut to its real
 * length and passed, with a per-packet debug logger, to FirmwareUpgradeManager. Any error,
 * including the one raised when stop closes the socket, is logged, and then the loop re-checks the
 * flag.
 */
package com.bradavan.dtcloud.discovery2;

import com.bradavan.dtcloud.util.DebugLogger;
import com.bradavan.dtcloud.util.Logger;
import com.bradavan.dtcloud.discovery.FirmwareUpgradeManager;

import java.net.DatagramPacket;
import java.util.Arrays;

//接收线程
class ScanReceiveThread extends Thread {
	
	final DeviceScanner scanner;
	private volatile boolean stopped = false;
	
	public ScanReceiveThread(DeviceScanner scanner){
		this.scanner = scanner;
		setName("DeviceScan-ReceiveThread");
	}
	
	public void stopReceiving(){
		stopped = true;
	}
	
	@Override
	public void run() {
		Logger.log(scanner.TAG, this.hashCode()+" DeviceScan Receive Start");	
		while(!stopped){
			try {
				// Datagrams longer than 1024 bytes are truncated by receive.
				DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
				scanner.socket.receive(packet);
				// Drops a packet that arrived after stop was requested.
				if(stopped)
					break;
				
				DebugLogger logger = new DebugLogger(scanner.TAG);
				// getData returns the whole 1024-byte buffer, so it is cut to the received length.
				byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
				FirmwareUpgradeManager.getInstance().dispatchFirmwareResponse(data,logger);
				logger.flush();
			} catch (Throwable e) {
				Logger.log(scanner.TAG, this.hashCode()+" DeviceScan Receive Packet Error : " + e.toString());
			}
		}
		Logger.log(scanner.TAG, this.hashCode()+" DeviceScan Receive Stop");	
	}

}
