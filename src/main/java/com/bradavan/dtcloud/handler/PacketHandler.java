/*
 * Entry points for the three packet forms; each handler in this package returns early on packets
 * it does not own, so one packet can be offered to every handler.
 */
package com.bradavan.dtcloud.handler;

import com.bradavan.dtcloud.util.DebugLogger;
import com.bradavan.dtcloud.packet.RawPacket;
import com.bradavan.dtcloud.packet.ShortPacket;
import com.bradavan.dtcloud.packet.UdpReceivePacket;

public abstract class PacketHandler {
	public abstract void handleShort(DebugLogger logger,ShortPacket packet);
	public abstract void handleRaw(DebugLogger logger,RawPacket packet);
	public abstract void handleUdp(DebugLogger logger,UdpReceivePacket packet);
}
