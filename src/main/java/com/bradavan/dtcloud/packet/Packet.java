/*
 * Shared category and encoding fields for parsed packets; the encoding constants (101, 102) and
 * the category constants (1–3) use separate ranges.
 */
package com.bradavan.dtcloud.packet;

public abstract class Packet {
	public final static int LEN = 101;
	public final static int TOKEN = 102;
	public final static int REPLY = 1;
	public final static int REQUEST = 2;
	public final static int DISCOVER = 3;
	
	public int category;
	public int encoding;
}
