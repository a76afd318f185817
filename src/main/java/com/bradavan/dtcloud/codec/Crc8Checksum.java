/*
 * Computes an 8-bit CRC through the Checksum interface using a table built once at class load.
 * Each input byte, combined with the running value, indexes the table, and getValue returns the
 * low byte.
 */
package com.bradavan.dtcloud.codec;

import java.util.zip.Checksum;

public class Crc8Checksum implements Checksum {
	private static final short[] table = new short[256];

	static {
		for (int i = 0; i < 256; i++) {
			int fb = i;
			for (int j = 0; j < 8; j++) {
				if ((fb & 0x01) != 0) {
					fb = (fb >>> 1) ^ 0x8c;
				} else {
					fb >>>= 1;
				}
			}
			table[i] = (short) fb;
		}
	}

	private final short initialValue;
	private short crc;

	public Crc8Checksum() {
		this.crc = this.initialValue = 0x00;
	}

	public void updateBytes(byte[] bytes) {
		this.update(bytes, 0, bytes.length);
	}

	@Override
	public long getValue() {
		return crc & 0xff;
	}

	@Override
	public void reset() {
		crc = initialValue;
	}

	@Override
	public void update(int b) {
		update(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void update(byte[] b, int off, int len) {
		for (int i = 0; i < len; i++) {
			int data = b[off + i] ^ crc;
			// Only the low byte of crc matters here. The shifted term lands above that byte, and
			// both the index mask and getValue drop those upper bits.
			crc = (short) (table[data & 0xff] ^ (crc << 8));
		}

	}
}
