/*
 * Splits one raw UART frame by fixed offsets into packet description fields, message type, body
 * and checksum; the public fields hold their defaults until parseData runs.
 */
package org.apache.cordova.dtcore.dtcloud;

import java.util.Arrays;

public class DeviceUartData {
    public byte[] uartData;
    public int packVersion;
    public int packSource;
    public int packNumber;
    public String msgTypeHex;
    public String msgBodyHex;
    public byte checksum;
    public DeviceUartData(byte[] uartData) {
        this.uartData = uartData;
    }

    /*************************************************************
     * 按固定偏移拆分数据帧：包描述、消息类型、消息体，最后一个字节为校验和
     *************************************************************/
    public void parseData() {
        // Needs a frame of at least 17 bytes, or copyOfRange throws; the body runs from index 16
        // up to, but not including, the last byte, which is the checksum.
        byte[] packDes = Arrays.copyOfRange(uartData, 2, 4);
        byte[] msgType = Arrays.copyOfRange(uartData, 12, 14);
        byte[] msgBody = Arrays.copyOfRange(uartData, 16, uartData.length - 1);
        checksum = uartData[uartData.length - 1];

        String packDesHex = BinaryUtils.bytesToHexString(packDes);
        try {
            // A description hex of "1234" gives version 1, source 2 and number 0x34 = 52; if
            // parsing fails, these fields keep their previous values.
            packVersion = Integer.valueOf(packDesHex.substring(0, 1), 16);
            packSource = Integer.valueOf(packDesHex.substring(1, 2), 16);
            packNumber = Integer.valueOf(packDesHex.substring(2, 4), 16);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        msgTypeHex = BinaryUtils.bytesToHexString(msgType);
        msgBodyHex = BinaryUtils.bytesToHexString(msgBody);
    }
}
