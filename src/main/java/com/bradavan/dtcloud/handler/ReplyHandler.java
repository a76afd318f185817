/*
 * Handles replies. Raw and short reply payloads are parsed as key-value text and dispatched to
 * DeviceNoticeManager under the message's code. UDP packets of protocol type 0x09 are parsed into
 * a DeviceInfo whose MAC is marked online. Unparsable input is printed and dropped.
 */
package com.bradavan.dtcloud.handler;

import com.bradavan.dtcloud.device.DeviceNoticeManager;
import com.bradavan.dtcloud.device.DeviceStateManager;
import com.bradavan.dtcloud.util.DebugLogger;
import com.bradavan.dtcloud.util.StringUtils;
import com.bradavan.dtcloud.discovery.DeviceInfo;
import com.bradavan.dtcloud.discovery.KeyValueMessage;
import com.bradavan.dtcloud.packet.Packet;
import com.bradavan.dtcloud.packet.RawPacket;
import com.bradavan.dtcloud.packet.ShortPacket;
import com.bradavan.dtcloud.packet.UdpReceivePacket;

public class ReplyHandler extends PacketHandler {

	private String handleReply;
	
	public ReplyHandler() {
		handleReply = ReplyHandler.class.getSimpleName();
	}
	
	@Override
	public void handleRaw(DebugLogger logger,RawPacket packet) {
		// DISCOVER raw packets, which start with "k0$6", fail this check and are ignored.
		if (packet.kind != Packet.REPLY) 
			return ;
		KeyValueMessage message = null;
		try {
			String payLoadKVMessage = new String(packet.payload);
			message = KeyValueMessage.parse(payLoadKVMessage);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		// Packets without a code have no dispatch key and are dropped.
		if (message == null || StringUtils.isEmpty(message.getCode())) 
			return ;
		// The whole original payload is dispatched, not the parsed message.
		DeviceNoticeManager.dispatchMessage(message.getCode(), packet.payload);
	}
	
	@Override
	public void handleShort(DebugLogger logger,ShortPacket packet) {
		if (packet.category != Packet.REPLY) 
			return ;
		KeyValueMessage message = null;
		try {
			String payLoadKVMessage = new String(packet.payload);
			message = KeyValueMessage.parse(payLoadKVMessage);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		if (message == null || StringUtils.isEmpty(message.getCode())) 
			return ;
		DeviceNoticeManager.dispatchMessage(message.getCode(), packet.payload);
	}

	@Override
	public void handleUdp(DebugLogger logger,UdpReceivePacket packet) {
		// 0x09 is the protocol type that UdpReceivePacket.parse maps to REPLY.
		if (packet.protocolType != 0x09)
			return ;
		DeviceInfo device = null;
		try {
			device = packet.parseDevice(packet.body);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (device == null)
			return ;
		// Stores the IP taken from the body's ip entry together with the MAC.
		DeviceStateManager.getInstance().markDeviceOnline(device.getMac(), device.getAddress().getHostAddress());
		DeviceStateManager.getInstance().markDeviceOnline(device.getMac(), null);
	}

}
