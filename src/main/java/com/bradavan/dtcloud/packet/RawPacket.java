/*
 * Classifies a raw payload by its first byte: 'k' is a reply (DISCOVER if it starts with "k0$6"),
 * 't' a TOKEN request, and anything else a LEN request.
 */
package com.bradavan.dtcloud.packet;

public class RawPacket extends Packet {

	public byte[] payload;
	public int kind;
	
	public RawPacket(byte[] data){
		payload = data;
	}
	
	public void parse() {
		if (payload[0] == 'k') {
			kind = Packet.REPLY;
			if(new String(payload).startsWith("k0$6"))
				kind = Packet.DISCOVER;
		} 
		else {
			kind = Packet.REQUEST;
			if (payload[0] == 't') {
				encoding = Packet.TOKEN;
			} 
			else {
				encoding = Packet.LEN;
			}
		}
	}
}
