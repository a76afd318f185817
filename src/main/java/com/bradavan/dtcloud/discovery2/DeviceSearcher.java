/*
 * Broadcasts a search request carrying a user value every 2 seconds on UDP port 8090. A receive
 * thread parses each reply into a DeviceInfo and passes it to the registered SearchListener. The
 * packet is built once in the constructor and only copied by the send thread. start launches both
 * threads; stop flags them, closes the shared socket and clears the references, so an instance
 * runs once.
 */
package com.bradavan.dtcloud.discovery2;

import com.bradavan.dtcloud.util.ByteUtils;
import com.bradavan.dtcloud.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;

/*
 * 设备扫描，设备连接
 */

public class DeviceSearcher {

	final String TAG = DeviceSearcher.class.getSimpleName();
	private final String broadcastHost = "255.255.255.255";
	final int port = 8090;
	/**
	 * 2 000 ms between broadcasts.
	 */
	final int interval = 1000 * 2;
	private final int headerLength = 13;		//头部长度


	//公共协议头部
	private short protocolType = 8;		//协议类型
	String command = "cmd$3&user$";					//数据报文
	private int version = 0X01; 		//版本号 1个byte
	private int extend = 0;				//扩展域，4个byte

	//网络处理对象
	ByteArrayOutputStream buffer;		//存放数据包
	private DataOutputStream output;		

	InetAddress broadcastAddress;		//广播地址
	DatagramSocket socket;		//用于发送、接收扫描的socket

	/*接收、发送线程*/
	private SearchReceiveThread receiveThread;
	private SearchSendThread sendThread;

	/**
	 * 设备搜索器
	 * cmdUser用于指定设备归属用户
	 */
	public DeviceSearcher(String cmdUser) {

		try {
			// Appended before initPacket so the length and checksum cover it; e.g. "abc" makes the
			// body "cmd$3&user$abc", 14 bytes, total length 27.
			command += cmdUser;
			buffer = new ByteArrayOutputStream();
			output = new DataOutputStream(buffer);
			broadcastAddress = DeviceScanner.getBroadcastAddress();
			// Fills buffer once; the send thread only snapshots it, so the command must not change
			// after construction.
			initPacket();				
			
			socket = new DatagramSocket();

			receiveThread = new SearchReceiveThread(this);
			sendThread = new SearchSendThread(this);
		} 
		catch (Exception e) {
			Logger.log(TAG, "Init Error");
		}
	}

	private void initPacket(){
		try {
			writeHeader();
			writeBody();
		} catch (Exception e) {
			Logger.log(TAG, "Init PacketData Error");
		}
	}
	
	/**
	 * Same wire order as DeviceScanner, matching UdpReceivePacket.parse.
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
	private void writeChecksum() throws IOException{
		byte[] data = ByteUtils.toBytes(ByteUtils.checksum(command, "utf-8"));
		byte[] array = new byte[2];
		for (int i = 0; i < data.length && i < 2; i++) {
			array[i] = data[i];
		}
		this.output.write(array);
	}

	/**
	 * A repeat call makes Thread.start throw IllegalThreadStateException, which is caught and
	 * printed.
	 */
	public void start() {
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

	/**
	 * Read by the receive thread on every reply; replies that arrive while it is null are parsed
	 * but not delivered.
	 */
	SearchListener listener;

	
	public void setListener(SearchListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Closing the socket ends the receive thread's blocking receive; the send thread stops within
	 * one 2 s sleep.
	 */
	public void stop() {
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
