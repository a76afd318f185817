/*
 * Receives replies on the searcher's socket until stopReceiving is called. Each reply's 13-byte
 * header and key-value body are parsed into a DeviceInfo, which goes to the searcher's listener
 * and then to FirmwareUpgradeManager. Errors from a short or malformed datagram, or from stop
 * closing the socket, are logged, and the loop continues while the flag is unset.
 */
package com.bradavan.dtcloud.discovery2;

import com.bradavan.dtcloud.util.DebugLogger;
import com.bradavan.dtcloud.util.Logger;
import com.bradavan.dtcloud.discovery.DeviceInfo;
import com.bradavan.dtcloud.discovery.FirmwareUpgradeManager;
import com.bradavan.dtcloud.packet.UdpReceivePacket;

import java.net.DatagramPacket;
import java.util.Arrays;

class SearchReceiveThread extends Thread {

	final DeviceSearcher searcher;
	private volatile boolean stopped = false;
	
	public SearchReceiveThread(DeviceSearcher searcher){
		this.searcher = searcher;
		this.setName("DeviceSearch-ReceiveThread");
	}
	
	public void stopReceiving(){
		stopped = true;
	}

	@Override
	public void run() {
		while(!stopped) {
			try {
				DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
				searcher.socket.receive(packet);
				if(stopped)
					break;
				
				DebugLogger logger = new DebugLogger(searcher.TAG);
				byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
				UdpReceivePacket discoverPacket = new UdpReceivePacket(data,logger);
				discoverPacket.parse();
				// Parses the body whatever the protocol type; parseDevice returns a new DeviceInfo
				// even when no key matches.
				DeviceInfo deviceInfo = discoverPacket.parseDevice(discoverPacket.body);
				
				if(deviceInfo != null)
					if(searcher.listener != null)
						searcher.listener.onDeviceFound(deviceInfo);

				logger.flush();
				// Runs after the listener, so an exception thrown by the listener skips this
				// report.
				FirmwareUpgradeManager.getInstance().reportOffline(deviceInfo);
			} catch (Throwable e) {
				Logger.log(searcher.TAG, "DeviceConnect Packet Reciver Error : " + e.toString());
			}

		}
	}

}
