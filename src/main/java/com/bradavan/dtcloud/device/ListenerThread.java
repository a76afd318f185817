/*
 * Receive loop for BroadcastServer's socket: each datagram is trimmed to its length and handed to
 * FirmwareUpgradeManager.onPacket with a per-packet DebugLogger, which is flushed afterwards.
 * requestStop sets a volatile flag that is checked before and after each blocking receive.
 */
package com.bradavan.dtcloud.device;

import com.bradavan.dtcloud.discovery.FirmwareUpgradeManager;
import com.bradavan.dtcloud.util.DebugLogger;
import com.bradavan.dtcloud.util.Logger;

import java.net.DatagramPacket;
import java.util.Arrays;

class ListenerThread extends Thread{

    private volatile boolean stopRequested = false;

    final BroadcastServer server;

    public ListenerThread(BroadcastServer broadcastserver) {
        server = broadcastserver;
        setName(broadcastserver.tag);
    }


    public void requestStop(){
        stopRequested = true;
    }

    @Override
    public void run() {
        while(true){
            if(stopRequested)
                return;
            try {
                // A fresh 1024-byte buffer per packet; the socket cuts longer datagrams to 1024
                // bytes.
                byte[] buffer = new byte[1024];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                server.socket.receive(packet);
                if(stopRequested)
                    return;
                DebugLogger trace = new DebugLogger(server.tag);
                byte data[] = Arrays.copyOf(packet.getData(), packet.getLength());
                FirmwareUpgradeManager.getInstance().onPacket(data, trace);
                trace.flush();
            } catch (Throwable t) {
                // Errors, including the one raised when stop closes the socket, are logged, and
                // the loop then re-checks the stop flag.
                Logger.log(server.tag, "Packet Reciver Error : " + t.toString());
            }
        }
    }
}
