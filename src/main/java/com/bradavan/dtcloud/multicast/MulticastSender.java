/*
 * Encodes the network name and password into multicast packets whose destination addresses carry
 * the data. Each advance call sends one packet from a three-phase state machine (magic, name, key)
 * held in phase and index. runLoop repeats this every 10 ms on the AsyncTask thread. The owner
 * fills the fields and calls reset before execute.
 */
package com.bradavan.dtcloud.multicast;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

/**
 * Send multicast packets for smartLink
 */
class MulticastSender extends AsyncTask<String,Void,String> {
	final MulticastDiscovery owner;

	MulticastSender(MulticastDiscovery s){
		owner = s;
	}

	byte[] keyBytes;
	int keyCrc;
	int keyLength;

    String name;
	int nameCrc;
	int nameLength;

  char[] mac;
	char[] magic;

	private int phase = 0;
	private int index = 0;

	protected String runLoop(String... input) {
		WifiManager wm = (WifiManager) owner.context.getSystemService(Context.WIFI_SERVICE);
		WifiManager.MulticastLock wifiLock = wm.createMulticastLock("mcastlock");
    wifiLock.acquire();
		
		int n = 0;

		while (true) {
			if (phase == 0 && index == 0) {
				n++;
			}

			if (n % 5 == 0){
				// n rises each time the machine returns to the start of the magic phase, first
				// pass included. Reaching 100 breaks before that cycle is sent, so 99 full cycles
				// go out before ensureStarted.
				if (n >= (100)) {
					owner.ensureStarted();
					break;
				}
			}
			
			if (isCancelled()){
				break;
			}
			advance();

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}

		wifiLock.release();
		return null;
	}

	public void reset() {
		phase = index = 0;
	}

	protected void onProgress(Void... values) {
	}

	protected void onPreExecute() {
	}

	protected void onResult(String result) {
	}

	protected String doInBackground(String... params) {
		return runLoop(params);
	}

	protected void onPostExecute(String result) {
		onResult(result);
	}

	protected void onProgressUpdate(Void... values) {
		onProgress(values);
	}

	/**
	 * 发送两个magic字节
	 * @param index
	 */
	private void sendMagicChunk(int index) {
		// Channels 0x78 to 0x7A, with two magic chars per packet and the odd-position one in the
		// third octet.
		sendPacket(0x78 | index, magic[index * 2 + 1], magic[index * 2]);
	}

	/**
	 * 发送channelId到channelId的key的通道
	 * @param index
	 * @param second
	 */
	private void sendKeyChunk(int index, int second) {
		if (index == 0){
			sendPacket(0x00, keyLength, keyLength);
		} else if (index == 1 || index == 2){
			// Index 1 sends CRC bytes 3 and 2, and index 2 sends bytes 1 and 0, high byte first in
			// each pair.
			sendPacket(index, (keyCrc >> (8 * (1 + (index - 1) * 2))) & 0xFF, (keyCrc >> (8 * (0 + (index - 1) * 2))) & 0xFF);
		} else {
			// From index 3, each chunk carries key bytes (index-3)*2 and the next one, with the
			// later byte in the third octet. second = 1 zeroes that octet for the last byte of an
			// odd length.
			sendPacket(index, ((second == 2) ? keyBytes[(index - 3) * 2 + 1] & 0xFF : 0), keyBytes[(index - 3) * 2] & 0xFF);
		}
	}

	/**
	 * 发送channelId到channelId的name的通道
	 * @param index
	 * @param second 最后一段结束标志
	 */
	private void sendNameChunk(int index, int second) {
		if (index == 0){
			sendPacket(0x40, nameLength, nameLength);
		} else if (index == 1 || index == 2){
			sendPacket(0x40 | index, (nameCrc >> (8 * (1 + (index - 1) * 2))) & 0xFF, (nameCrc >> (8 * (0 + (index - 1) * 2))) & 0xFF);
		} else {
			sendPacket(0x40 | index, ((second == 2) ? name.getBytes()[(index - 3) * 2 + 1] & 0xFF : 0), name.getBytes()[(index - 3) * 2] & 0xFF);
		}
	}

	/**
	 * 数据发送
	 * @param channelId
	 * @param addrA
	 * @param addrB
	 */
	private void sendPacket(int channelId, int addrA, int addrB) {
		byte[] udpFrame = "a".getBytes();
		// The destination is 226.channel.A.B on port 5500, sent from local port 1234 through a
		// fresh socket per packet. A value above 255 makes the literal invalid, so that packet is
		// skipped after the exception is printed.
		channelId &= 0x7F;
		try (MulticastSocket s = new MulticastSocket(1234)) {
			InetAddress group = InetAddress.getByName("226." + channelId + "." + addrA + "." + addrB);

			DatagramPacket dgram = new DatagramPacket(udpFrame,
					udpFrame.length, group, 5500);

			s.send(dgram);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void advance() {
		switch (phase) {
			case 0:
				if (index == 3) {
					index = 0;
					phase = 1;
				} else {
					sendMagicChunk(index);
					index++;
				}
				break;
			case 1: // name
				sendNameChunk(index, 2);
			  	index++;

				if (nameLength % 2 == 1){
					// Odd length, e.g. 5: chunks 0 to 4 send the header, CRC and bytes 0 to 3.
					// When index becomes 5, 10 equals 5 + 5, so chunk 5 sends byte 4 alone.
					if (index * 2 == nameLength + 5){
						sendNameChunk(index, 1);
				    	phase = 2;
						index = 0;
					}
				} else {
					// Even length, e.g. 4: after chunk 4 (bytes 2 and 3), (5 - 1) * 2 equals 4 +
					// 4. A zero length ends after the two CRC chunks.
					if ((index - 1) * 2 == nameLength + 4){
				    	phase = 2;
						index = 0;
					}
				}
				break;

			case 2: // key
				sendKeyChunk(index, 2);
				index++;

				if (keyLength % 2 == 1){
					if (index * 2 == keyLength + 5){
						sendKeyChunk(index, 1);
						phase = 0;
						index = 0;
					}
				} else {
					if ((index - 1) * 2 == keyLength + 4){
				    	phase = 0;
						index = 0;
					}
				}
			
			break;
		}
	}
	
}
