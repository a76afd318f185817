/*
 * Turns a payload into a binary packet: a header of command, flag byte, total length, two CRC
 * bytes of the payload and checksum, followed by the payload. The caller sets command, flag,
 * checksum and payload before calling wrap(). Each wrap() uses a fresh buffer, so one object can
 * be wrapped again after its fields change.
 */
package com.bradavan.dtcloud.local.tcp;

import android.util.Log;

import com.bradavan.dtcloud.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketWrapper {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Added to the payload length in writeLength as the header's size.
     */
    private final int headerLength = 13;
    public short command = 0x01;
    public byte[] payload = null;
    private ByteArrayOutputStream buffer;
    private DataOutputStream output;
    public int flag = 0x01;

    public int checksum = 0x00;

    public PacketWrapper() {
    }

    private void writeHeader() throws IOException {
        // This call order is the byte order on the wire: command, flag, length, CRC, checksum;
        // reordering these calls changes the packet layout.
        writeCommand();
        writeFlag();
        writeLength();
        writePayloadCrc();
        writeChecksum();
    }

    private void writePayload() throws IOException {
        output.write(payload);
    }

    private void writeCommand() throws IOException {
        byte[] commandBytes = ByteUtils.toBytes(command);
        output.write(commandBytes);
    }

    /**
     * 长度为包头+包加载的总长度
     *
     * @throws IOException
     */
    private void writeLength() throws IOException {
        byte[] lengthBytes = ByteUtils.toBytes(payload.length + headerLength);
        output.write(lengthBytes);
    }

    private void writeFlag() throws IOException {
        output.writeByte(flag);
    }

    private void writeChecksum() throws IOException {
        byte[] checksumBytes = ByteUtils.toBytes(checksum);
        output.write(checksumBytes);
    }

    private void writePayloadCrc() throws IOException {
        // only the first two bytes of the CRC are written
        byte[] crcBytes = ByteUtils.toBytes(ByteUtils.crc(payload));
        // The loop copies only bytes 0 and 1; if toBytes yields fewer than two, the rest stays
        // zero.
        byte[] crcTemp = new byte[2];
        for (int i = 0; i < crcBytes.length; i++) {
            if (i < crcTemp.length)
                crcTemp[i] = crcBytes[i];
        }
        output.write(crcTemp);
    }

    public byte[] wrap() {
        byte[] packet = null;
        // A null payload or an IOException is logged and makes wrap() return null, so null means
        // failure.
        try {
            buffer = new ByteArrayOutputStream();
            output = new DataOutputStream(buffer);
            writeHeader();
            writePayload();
            packet = buffer.toByteArray();
        } catch (Exception e) {
            Log.d(TAG, "WrapPacketData Error : " + e.toString());
        }
        return packet;
    }

}
