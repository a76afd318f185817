/*
 * Decodes a device's binary discovery frame into public fields; parse() must be called before any
 * field is read. The header gives a command type, a 6-byte MAC, a two-byte product id and the
 * device name. The body gives a packed version, a firmware version, extra bytes and a trailing
 * checksum.
 */
package com.bradavan.dtcloud.discovery;

import com.bradavan.dtcloud.util.ByteUtils;

import java.util.Arrays;

// Frame layout: a length-prefixed header, followed by a body unless the frame type is 0x02.
public class PacketParser {
    public byte checksum;
    public String firmwareVersion;
    public byte [] raw;
    public byte []frame;
    public byte []body;
    public int length;
    public int cmdType;
    public int productId;
    public int frameType;
    public String deviceName;
    public String extra;
    public String deviceMac;
    public int major;
    public int minor;
    public int patch;

    public PacketParser(byte [] raw){
        this.raw = raw;
    }

    public void parse(){
        // raw[0] is a signed byte holding the header length. The header covers indices 0 to
        // length-1, and the name fills 11 to length-1, so it is empty when length is 11.
        length = raw[0];
        frame = Arrays.copyOf(raw,length);
        cmdType = frame[1];
        // MAC bytes are indices 2 to 7, turned into hex and upper-cased.
        byte[] mac = Arrays.copyOfRange(frame, 2,8);

        deviceMac = ByteUtils.toHex(mac);
        deviceMac = deviceMac.toUpperCase();

        byte []productIdBytes = {0,0,0,0};
        // frame[9] goes into slot 0 and frame[8] into slot 1, reversing their order before
        // ByteUtils.toInt reads them.
        productIdBytes[1] = frame[8];
        productIdBytes[0] = frame [9];
        productId = ByteUtils.toInt(productIdBytes);
        frameType = frame[10];

        byte[] deviceNameBytes = Arrays.copyOfRange(frame, 11,length);
        deviceName = new String(deviceNameBytes);

        if (frameType !=0x02 ){
            // The body is every byte of raw after the header.
            body = Arrays.copyOfRange(raw,length,raw.length);
            // Body offsets: version at 2 to 3, firmware version at 12 to 13, and extra from 16 up
            // to but not including the last byte, which is the checksum.
            byte[] versionBytes = Arrays.copyOfRange(body,2,4);
            byte[] firmwareVersionBytes = Arrays.copyOfRange(body,12,14);
            byte []extraBytes = Arrays.copyOfRange(body,16,body.length-1);
            // For product id 0x01F5, both two-byte versions have their bytes swapped before being
            // turned into hex.
            if (productId == 0x01F5){
                byte b = versionBytes[0];
                versionBytes[0] = versionBytes[1];
                versionBytes[1] = b;

                byte c = firmwareVersionBytes[0];
                firmwareVersionBytes[0] = firmwareVersionBytes[1];
                firmwareVersionBytes[1] = c;
            }

            checksum = body[body.length-1];
            String versionStr = ByteUtils.toHex(versionBytes);
            try{
                // The version hex splits into one digit for major, one for minor and two for
                // patch, so "1234" gives major 1, minor 2 and patch 0x34 = 52. A parse failure is
                // only printed, and the fields not yet set keep their earlier values.
                major = Integer.valueOf(versionStr.substring(0,1), 16);
                minor = Integer.valueOf(versionStr.substring(1,2), 16);
                patch = Integer.valueOf(versionStr.substring(2,4), 16);
            }catch(Throwable e){
                e.printStackTrace();
            }
            firmwareVersion = ByteUtils.toHex(firmwareVersionBytes);
            extra = ByteUtils.toHex(extraBytes);
        }

    }

}
