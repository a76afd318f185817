/*
 * Sets category from the first payload byte: 'k' is a reply; anything else is a request with TOKEN
 * encoding for 't' and LEN otherwise.
 */
package com.bradavan.dtcloud.packet;

public class ShortPacket extends Packet{

	public byte[] payload;
	
	public ShortPacket(byte[] data) {
		payload = data;
	} 
	
	public void parse() {
		if (payload[0] == 'k') {
			category = Packet.REPLY;
		}
		else {
			category = Packet.REQUEST;
			if (payload[0] == 't') {
				encoding = Packet.TOKEN;
			}
			else {
				encoding = Packet.LEN;
			}
		}
	}
}
