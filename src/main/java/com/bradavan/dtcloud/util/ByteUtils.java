/*
 * Static byte conversion helpers: nibble and char packing, hex text in both directions,
 * little-endian short and int encoding, an unsigned byte sum and a CRC-8 wrapper over
 * Crc8Checksum.
 */
package com.bradavan.dtcloud.util;

import com.bradavan.dtcloud.codec.Crc8Checksum;

import java.io.UnsupportedEncodingException;

/**
 * 集合字节转换方法的工具类
 * 
 */
public class ByteUtils {
	public static byte pack(byte hi, byte low) {
		// Both values must be nibbles from 0 to 15, so pack(0xA, 0x3) gives (byte) 0xA3.
		if (hi < 0 || hi > 0xf || low < 0 || low > 0xf) {
			throw new RuntimeException("Out of Boundary");
		}
		return (byte) ((hi << 4) | low);
	}

	/**
	 * 字符强制转换为字节
	 * 
	 * @param c
	 * @return -0x80 ~ 0x7f
	 */
	public static byte charToByte(char c) {
		if (c > 0xff) {
			throw new RuntimeException("Out of Boundary");
		}
		return (byte) c;
	}

	/**
	 * 获取无符号字节
	 * 
	 * @param b
	 * @return 0x0 ~ 0xff
	 */
	public static char byteToChar(byte b) {
		return (char) (b & 0xff);
	}

	/**
	 * 二进制转换为16进制
	 * @param b
	 * @return
	 */
	public static String bytesToHex(byte[] b){
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			int v = b[i] & 0xff;
			String hv = Integer.toHexString(v);
			if (v < 0x10){
				hv = "0" + hv;
			}
			// Also prints each two-digit pair to standard output.
			System.out.println(hv);
			sb.append(hv);
		}
		return sb.toString();
	}
	public static String bytesToHex(byte[] b, int offset, int length){
		 // Copies the slice first; an offset plus length past the array end throws
		 // ArrayIndexOutOfBoundsException.
		 byte[] data = new byte[length];

		for (int i = 0; i < length; i++){
			data[i] = b[offset + i];
		}

		return bytesToHex(data);
	}

	public static byte[] stringToUtf8Bytes(String str) {
		byte[] bytes = null;
		try {
			bytes = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("the charset is invalid");
		}
		return bytes;
	}

	/**
	 * 两个字节转换为一个字符
	 * 
	 * @param hi 高字节
	 * @param low 低字节
	 * @return
	 */
	public static char packChar(byte hi, byte low) {
		// Masks both bytes as unsigned first, so (0x12, (byte) 0xFE) gives 0x12FE.
		return (char) ((byteToChar(hi) << 8) | byteToChar(low));
	}

	/**
	 * 一个字节转换为16进制字符串 去除了符号
	 * @param b
	 * @return
	 */
	public static String byteToHex(byte b) {
		// Has no zero padding, so 0x05 gives "5".
		return Integer.toHexString(byteToChar(b));
	}
	public static String charToHex(char c) {
		return Integer.toHexString(c);
	}
	public static byte[] charToNibbles(char c) {
		if (c < 0 ||c > 0xff) {
			throw new RuntimeException("Out of Boundary");
		}
		byte hi;
		byte low;
		// Splits the hex text: 0xAB gives "ab" and {0xA, 0xB}, while 0x7 gives "7" and {0, 7}.
		String a = Integer.toHexString(c);
		if (a.length()>1){
			hi =  (byte) Integer.parseInt(a.substring(0, 1),16);
			low = (byte) Integer.parseInt(a.substring(1, 2),16);
		} else {
			hi = 0;
			low = (byte) Integer.parseInt(a.substring(0, 1),16);
		}
		return new byte[] { hi, low };
	}

	/**
	 * A zero count returns an empty array.
	 */
	public static byte[] filledBytes(char count) {
		byte[] retval = new byte[count];

		for (int i = 0; i < count; i++) {
			retval[i] = 0x31;
		}

		return retval;
	}

	/*
	 * 以下为报文编解码用的方法：多字节数值均为小端序（低字节在前）
	 */

	/**
	 * 二进制转换为16进制（小写）
	 */
	public static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte v : b) {
			// Shifting and then masking with 0xf handles negative bytes, so (byte) 0xFE gives
			// "fe".
			sb.append(Character.forDigit((v >> 4) & 0xf, 16)).append(Character.forDigit(v & 0xf, 16));
		}
		return sb.toString();
	}

	/**
	 * 16进制字符串转换为二进制
	 */
	public static byte[] fromHex(String hex) {
		// Reads two characters per byte, and an odd trailing character is ignored; "ff" gives
		// (byte) -1.
		byte[] retval = new byte[hex.length() / 2];
		for (int i = 0; i < retval.length; i++) {
			retval[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return retval;
	}

	public static byte[] toBytes(short value) {
		// Little-endian, so 0x1234 gives {0x34, 0x12}, and toShort reverses it.
		return new byte[] { (byte) value, (byte) (value >> 8) };
	}

	public static byte[] toBytes(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	public static short toShort(byte[] b) {
		return (short) ((b[0] & 0xff) | (b[1] & 0xff) << 8);
	}

	public static int toInt(byte[] b) {
		// Each byte is masked as unsigned before shifting so sign bits don't spread; {0x78, 0x56,
		// 0x34, 0x12} gives 0x12345678.
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}

	/**
	 * 字符串按给定编码的字节累加和
	 */
	public static int checksum(String content, String charset) throws UnsupportedEncodingException {
		int sum = 0;
		for (byte b : content.getBytes(charset)) {
			// Bytes are added as unsigned with no truncation, so {0xFF, 0x01} sums to 256.
			sum += b & 0xff;
		}
		return sum;
	}

	/**
	 * 数据的 CRC-8 校验值
	 */
	public static int crc(byte[] data) {
		// Uses a fresh checksum per call, so each result starts from the zero initial value.
		Crc8Checksum checksum = new Crc8Checksum();
		checksum.updateBytes(data);
		return (int) checksum.getValue();
	}
}
