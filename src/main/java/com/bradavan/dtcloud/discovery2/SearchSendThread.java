/*
 * Sends the packet that DeviceSearcher built in its constructor to the broadcast address every 2
 * seconds until stopSending is called; a failed send is logged and followed by the same sleep, so
 * the loop never spins.
 */
package com.bradavan.dtcloud.discovery2;

import com.bradavan.dtcloud.util.Logger;

import java.net.DatagramPacket;

class SearchSendThread extends Thread {

	final DeviceSearcher searcher;
	private volatile boolean stopped = false;
	
	public SearchSendThread(DeviceSearcher searcher){
		this.searcher = searcher;
		this.setName("DeviceSearch-SendThread");
	}
	
	public void stopSending(){
		stopped = true;
	}
	
	@Override
	public void run() {
		// Snapshot taken once; later changes to the buffer do not reach the wire.
		byte[] data = searcher.buffer.toByteArray();
		while(!stopped){
			try {
				DatagramPacket packet = new DatagramPacket(data, data.length, searcher.broadcastAddress, searcher.port);
				searcher.socket.send(packet);
				Logger.log(searcher.TAG, "Send Packet OK, body is " + searcher.command + ", data length is " + data.length);
				Thread.sleep(searcher.interval);
			} catch (Exception e) {
				Logger.log(searcher.TAG, "Send Packet Error ");
				try { Thread.sleep(searcher.interval); } catch(Throwable tex) { tex.printStackTrace(); }
			}
		}
	}
}
