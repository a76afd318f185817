/*
 * Hex helpers: null-safe bytes-to-hex conversion, an 8-bit additive checksum, and a
 * hex-to-bit-string expansion.
 */
package org.apache.cordova.dtcore.dtcloud;

import com.bradavan.dtcloud.util.ByteUtils;

public class BinaryUtils {

    public static String bytesToHexString(byte[] bytes) {
        return bytes == null ? "" : ByteUtils.toHex(bytes);
    }

    /**
     * 16进制字符串各字节的累加和（取低 8 位）
     */
    public static byte byteCheckSum(String hex) {
        int sum = 0;
        for (byte b : ByteUtils.fromHex(hex)) {
            // Masking with 0xff adds each byte as 0-255 rather than as a negative Java byte; for
            // example, "FF01" sums 255+1=256, and the byte cast keeps 0.
            sum += b & 0xff;
        }
        return (byte) sum;
    }

    /**
     * 16进制字符串转换为二进制字符串，每个16进制字符 4 位
     */
    public static String hexString2binaryString(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i++) {
            String bits = Integer.toBinaryString(Character.digit(hex.charAt(i), 16));
            // Left-pads each digit to four bits, so 'A' gives 1010 and '3' gives 0011; a non-hex
            // character makes substring throw.
            sb.append("0000".substring(bits.length())).append(bits);
        }
        return sb.toString();
    }
}
