/*
 * Decodes a received datagram. parse reads a 13-byte header (2-byte protocol type, 1-byte version,
 * 4-byte total length, 2-byte checksum kept as hex, 4-byte extend), then reads totalLength − 13
 * body bytes. It also sets category from the protocol type and encoding from the first body byte.
 * parseDevice turns a key-value body into a DeviceInfo; parse must run first, since body is only
 * set there.
 */
package com.bradavan.dtcloud.packet;

import com.bradavan.dtcloud.util.ByteUtils;
import com.bradavan.dtcloud.util.DebugLogger;
import com.bradavan.dtcloud.discovery.DeviceInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class UdpReceivePacket extends Packet{
	
	private DataInputStream input;
	public int version = 0x01;
	public int extend = 0;
	public int totalLength;
	public String checksum;
	public byte[] body;
	public int protocolType;
	
	private boolean useUnsignedShort = false;
	private  DebugLogger logger;
	
	private String TAG = "UdpReceivePacket";
	public UdpReceivePacket(byte[] data,DebugLogger logger){
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		input = new DataInputStream(in);
		this.logger = logger;
	}

	private int readShortValue(DataInputStream input) throws IOException {
		if (useUnsignedShort) {
			return input.readUnsignedShort();
		}
		return readShort(input);
	}
	
	/**
	 * InputStream.read may fill fewer than length bytes, and any unfilled tail stays zero, e.g.
	 * when the datagram is shorter than totalLength claims.
	 */
	private byte[] readBytes(DataInputStream input,int length) throws IOException {
		byte[] result = new byte[length];
		input.read(result, 0, length);
		return result;
	}
	
	private short readShort(DataInputStream input) throws IOException{
		byte[] data = new byte[2];
		input.read(data);
		return ByteUtils.toShort(data);
	}
	
	private int readIntValue(DataInputStream input)throws IOException {
		if (useUnsignedShort)
			return input.readInt();
		return readIntBytes(input);
	}
	
	private int readIntBytes(DataInputStream input)throws IOException{
		byte[] data = new byte[4];
		input.read(data);
		return ByteUtils.toInt(data);
	}
	
	private int readByteValue(DataInputStream input) throws IOException {
		return input.readUnsignedByte();
	}

	
	public DeviceInfo parseDevice(byte[] data) throws UnsupportedEncodingException, UnknownHostException {
		StringBuffer sb = new StringBuffer();
		String str = new String(data,"utf-8");
		String[] array = str.split("&");
		DeviceInfo deviceInfo = new DeviceInfo();
		
		for (String attr : array) {
			String[] kv = attr.split("\\$");
			if (kv[0].trim().equalsIgnoreCase("ip")) {
				sb.append("--ip=" + kv[1]);
				// A literal address is used as it stands; a host name here would trigger a DNS
				// lookup.
				deviceInfo.setAddress(InetAddress.getByName(kv[1]));
			}
			else if (kv[0].trim().equalsIgnoreCase("mac")) {
				deviceInfo.setMac(kv[1]);
				sb.append("--mac=" + kv[1]);
			}
			else if (kv[0].trim().equalsIgnoreCase("k2")) {
				// A non-numeric value is printed and the setter is not called.
				try {
					deviceInfo.setType(Integer.valueOf(kv[1]));
				} catch (Throwable e) {
					e.printStackTrace();
				}
				sb.append("--state=" + kv[1]);
			}
			else if (kv[0].trim().equalsIgnoreCase("type")) {
				deviceInfo.setModel(kv[1]);
				sb.append("--type=" + kv[1]);
			}
			else if (kv[0].trim().equalsIgnoreCase("k6")) {
				deviceInfo.setDeviceId(kv[1]);
				sb.append("--cmdUser=" + kv[1]);
			}
			else if (kv[0].trim().equalsIgnoreCase("k10")) {	//升级结果
				try {
					deviceInfo.setStatus(Integer.valueOf(kv[1]));
				} catch (Throwable e) {
					e.printStackTrace();
				}
				sb.append("--firmwareResult=" + kv[1]);
			}
		}
		return deviceInfo;
	}
	
	public void parse() throws IOException{
		StringBuffer sb = new StringBuffer();
		protocolType = this.readShortValue(this.input); 
		sb.append("--protocolType="+protocolType);		
		// Any other type leaves category at 0, matching neither REPLY nor REQUEST.
		if(protocolType == 0x09)
			category = Packet.REPLY;
		else if(protocolType == 0x0E)
			category = Packet.REQUEST;
		
		version = readByteValue(this.input);
		sb.append("--version="+version);
		
		totalLength= readIntValue(this.input);
		sb.append("--totalLength="+totalLength);
		
		checksum = ByteUtils.toHex(readBytes(this.input,2));
		sb.append("--checksum="+checksum);
		
		extend = readIntValue(this.input);
		sb.append("--extend="+extend);

		// E.g. totalLength 18 leaves 5 body bytes; a totalLength under 13 makes the size negative
		// and readBytes throws.
		int bodyLen = this.totalLength - 13;
		sb.append("--bodyLength="+bodyLen);
		
		body = readBytes(this.input,bodyLen);
		sb.append("--bodyStr="+new String(body));
		
		logger.log(sb.toString());
		
		// Only requests get an encoding; an empty request body throws here.
		if (category == Packet.REQUEST) {
			if (body[0] == 't') {
				encoding = Packet.TOKEN;
			}
			else {
				encoding = Packet.LEN;
			}
		}
	}
}
