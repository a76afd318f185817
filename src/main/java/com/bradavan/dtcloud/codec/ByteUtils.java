package com.bradavan.dtcloud.codec;

import java.io.UnsupportedEncodingException;

/**
 * 集合字节转换方法的工具类
 * 
 */
public class ByteUtils {
	public static byte pack(byte hi, byte low) {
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
			System.out.println(hv);
			sb.append(hv);
		}
		return sb.toString();
	}
	public static String bytesToHex(byte[] b, int offset, int length){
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
		return (char) ((byteToChar(hi) << 8) | byteToChar(low));
	}

	/**
	 * 一个字节转换为16进制字符串 去除了符号
	 * @param b
	 * @return
	 */
	public static String byteToHex(byte b) {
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

	public static byte[] filledBytes(char count) {
		byte[] retval = new byte[count];

		for (int i = 0; i < count; i++) {
			retval[i] = 0x31;
		}

		return retval;
	}
}
