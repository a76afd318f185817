/*
 * Periodically broadcasts a fixed datagram on UDP port 8090 and passes every reply to
 * FirmwareUpgradeManager. A send thread and a receive thread share one broadcast-enabled socket.
 * The packet is assembled into buffer by initPacket, which the send thread calls once when it
 * starts. start launches both threads. stop flags both threads, closes the socket and drops all
 * three references, so a stopped scanner cannot be restarted and a new instance is needed.
 */
package com.bradavan.dtcloud.discovery2;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.dtcloud.util.ByteUtils;
import com.bradavan.dtcloud.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class DeviceScanner {

	final String TAG = DeviceScanner.class.getSimpleName();
	private final String broadcastHost = "255.255.255.255";
	final int port = 8090;
	/**
	 * Send period in milliseconds: one broadcast every 10 seconds.
	 */
	final int interval = 1000 * 10;
	/**
	 * Matches the 2+1+4+2+4 header bytes that UdpReceivePacket.parse reads before the body.
	 */
	private final int headerLength = 13;		//头部长度

		
	//公共协议头部
	private short protocolType = 5;		//协议类型
	String command = "cmd$1";					//数据报文
	private int version = 0X01; 		//版本号 1个byte
	private int extend = 0;				//扩展域，4个byte
	
	//网络处理对象
	ByteArrayOutputStream buffer;		//存放数据包
	private DataOutputStream output;		
		
	InetAddress broadcastAddress;		//广播地址
	DatagramSocket socket;		//用于发送、接收扫描的socket
		
	/*接收、发送线程*/
	private ScanReceiveThread receiveThread;
	private ScanSendThread sendThread;
	
	/**
	 * If any step throws, the error is only logged and the later fields stay null; start then
	 * skips the missing threads.
	 */
	public DeviceScanner() {
	
		try {
			buffer = new ByteArrayOutputStream();
			output = new DataOutputStream(buffer);
			broadcastAddress = getBroadcastAddress();
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			
			receiveThread = new ScanReceiveThread(this);
			sendThread = new ScanSendThread(this);
		} 
		catch (Exception e) {
			Logger.log(TAG, "Init Error");
		}
	}

	/**
	 * Appends to buffer without resetting it, so it must run once per scanner; the send thread
	 * does this before its loop.
	 */
	final void initPacket(){
		try {
			writeHeader();
			writeBody();
		} catch (Exception e) {
			Logger.log(TAG, "Init PacketData Error");
		} 
	}
	
	/**
	 * The call order here is the wire layout and must match the read order in
	 * UdpReceivePacket.parse.
	 */
	private void writeHeader() throws IOException{
		writeProtocolType();
		writeVersion();
		writeTotalLength();
		writeChecksum();
		writeExtend();
	}
	
	private void writeBody() throws IOException {
		byte[] commandArray = command.getBytes("utf-8");
		this.output.write(commandArray);
	}

	private void writeProtocolType() throws IOException {
		byte[] data = ByteUtils.toBytes(protocolType);
		this.output.write(data);
	}
	
	private void writeTotalLength() throws IOException {
		// For "cmd$1" (5 UTF-8 bytes) the total is 5 + 13 = 18.
		int totalLength = command.getBytes("utf-8").length + headerLength;
		byte[] data = ByteUtils.toBytes(totalLength);
		this.output.write(data);
	}
	private void writeVersion() throws IOException {
		this.output.writeByte(version);
	}
	private void writeExtend() throws IOException{
		byte[] data = ByteUtils.toBytes(extend);
		this.output.write(data);
	}
	/**
	 * Only the first two bytes of the checksum's byte form are written; a shorter result is
	 * zero-padded to two bytes.
	 */
	private void writeChecksum() throws IOException{
		byte[] data = ByteUtils.toBytes(ByteUtils.checksum(command, "utf-8"));
		byte[] array = new byte[2];
		for (int i = 0; i < data.length && i < 2; i++) {
			array[i] = data[i];
		}
		this.output.write(array);
	}
	
	public static InetAddress getBroadcastAddress() throws UnknownHostException {   

		WifiManager wifi = (WifiManager)DtCloudManager.getApplicationContext().getSystemService(Context.WIFI_SERVICE);    
	    DhcpInfo dhcp = wifi != null ? wifi.getDhcpInfo() : null;  
	    InetAddress address = null;
	    if (wifi != null && dhcp != null) {
		    int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;    
		    byte[] quads = new byte[4]; 
		    for (int k = 0; k < 4; k++)  { 
		    	quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
		    }  
		    address = InetAddress.getByAddress(quads);
	    }
	    else {
	    	address = InetAddress.getByName("255.255.255.255");
	    }
	    return address;
	}
	
	/**
	 * Synchronized with stop so the two never interleave; a repeat call makes Thread.start throw
	 * IllegalThreadStateException, which is caught and printed.
	 */
	public void start() {
		synchronized (this) {
			if (sendThread != null) {
				try {
					sendThread.start();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			if (receiveThread != null) {
				try {
					receiveThread.start();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Closing the socket unblocks the receive thread's pending receive; the send thread exits only
	 * after its current sleep, up to 10 s later.
	 */
	public void stop() {
		synchronized (this) {
			if (receiveThread != null) 
				receiveThread.stopReceiving();
			if (sendThread != null)
				sendThread.stopSending();
			if (socket != null) 
				socket.close();
			receiveThread = null;
			sendThread = null;
			socket = null;
		}
	}
}
