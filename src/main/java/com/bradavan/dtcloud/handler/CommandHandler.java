/*
 * Turns request packets from the three transports into device messages. The payload is decoded
 * from hex text or checked against an embedded MD5, then parsed by PacketParser, and its body is
 * dispatched to DeviceNoticeManager keyed by the device MAC. The transports differ only in the
 * state check: short packets are dispatched as they are, raw packets only for a device
 * DeviceStateManager reports online, and UDP packets first mark their device online.
 */
package com.bradavan.dtcloud.handler;

import com.bradavan.dtcloud.device.DeviceNoticeManager;
import com.bradavan.dtcloud.device.DeviceState;
import com.bradavan.dtcloud.device.DeviceStateManager;
import com.bradavan.dtcloud.util.ByteUtils;
import com.bradavan.dtcloud.util.DebugLogger;
import com.bradavan.dtcloud.util.Md5Util;
import com.bradavan.dtcloud.discovery.PacketParser;
import com.bradavan.dtcloud.packet.Packet;
import com.bradavan.dtcloud.packet.RawPacket;
import com.bradavan.dtcloud.packet.ShortPacket;
import com.bradavan.dtcloud.packet.UdpReceivePacket;

import java.util.Arrays;

public class CommandHandler extends PacketHandler {	
    /**
     * Synchronized so that dispatches from different receiving threads on one handler reach
     * DeviceNoticeManager one at a time.
     */
    private synchronized void dispatchPacket(DebugLogger logger,PacketParser parser) {
		DeviceNoticeManager.dispatchMessage(parser.deviceMac, parser.body);
	}

	@Override
	public void handleShort(DebugLogger logger, ShortPacket packet) {
		if (packet.category != Packet.REQUEST) {
			return ;
		}
		byte[] frame = null;
		// LEN payloads are hex text decoded to the frame bytes.
		if (packet.encoding == Packet.LEN) {
			String msg = new String(packet.payload);
			frame = ByteUtils.fromHex(msg);
		}
		else if (packet.encoding == Packet.TOKEN) {
			// Bytes 8–23 hold a 16-byte MD5 of the frame that starts at byte 24, and bytes 0–7 are
			// skipped. A mismatch drops the packet. A payload shorter than 24 bytes makes
			// copyOfRange throw.
			String md5 = ByteUtils.toHex(Arrays.copyOfRange(packet.payload, 8, 24));
			frame = Arrays.copyOfRange(packet.payload, 24, packet.payload.length);
			if (! Md5Util.md5Bytes(frame).equals(md5)) 
				return ;
		}
		PacketParser parser = new PacketParser(frame);
		parser.parse();
		dispatchPacket(logger,parser);
	}

	@Override
	public void handleRaw(DebugLogger logger, RawPacket packet) {
		// Raw packets carry their category in kind, which RawPacket.parse sets, not in category.
		if (packet.kind != Packet.REQUEST) {
			return ;
		}
		byte[] frame = null;
		if (packet.encoding == Packet.LEN) {
			frame = ByteUtils.fromHex(new String(packet.payload));
		}
		else if (packet.encoding == Packet.TOKEN) {
			String md5 = ByteUtils.toHex(Arrays.copyOfRange(packet.payload, 8, 24));
			frame = Arrays.copyOfRange(packet.payload, 24, packet.payload.length);
			if (! Md5Util.md5Bytes(frame).equals(md5)) 
				return ;
		}
		PacketParser parser = new PacketParser(frame);
		parser.parse();
		
		// Packets for an unknown or offline device are dropped after parsing.
		DeviceState deviceState = DeviceStateManager.getInstance().getDevice(parser.deviceMac);
		if (deviceState == null || !deviceState.isOnline()) {
			return ;
		}
		dispatchPacket(logger,parser);
	}

	@Override
	public void handleUdp(DebugLogger logger, UdpReceivePacket packet) {
		if (packet.category != Packet.REQUEST) {
			return ;
		}
		byte[] frame = null;
		if (packet.encoding == Packet.LEN) {
			frame = ByteUtils.fromHex(new String(packet.body));
		}
		else if (packet.encoding == Packet.TOKEN) {
			String md5 = ByteUtils.toHex(Arrays.copyOfRange(packet.body, 8, 24));
			frame = Arrays.copyOfRange(packet.body, 24, packet.body.length);
			if (! Md5Util.md5Bytes(frame).equals(md5)) 
				return ;
		}
		PacketParser parser = new PacketParser(frame);
		parser.parse();	
		
		// A valid UDP request marks its device online before the message is dispatched.
		DeviceStateManager.getInstance().markDeviceOnline(parser.deviceMac, null);
		
		dispatchPacket(logger,parser);
	}

}
