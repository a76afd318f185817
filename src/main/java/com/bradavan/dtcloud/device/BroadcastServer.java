/*
 * Listens for UDP datagrams on port 8091. The constructor creates and binds the socket and a
 * ListenerThread, start launches that thread, and stop signals it and closes the socket.
 */
package com.bradavan.dtcloud.device;

import com.bradavan.dtcloud.util.Logger;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class BroadcastServer {

    private final int port = 8091;
    DatagramSocket socket;
    final String tag = BroadcastServer.class.getSimpleName();
    private ListenerThread listener;

    public BroadcastServer() {
        try {
            // Created unbound so address reuse can be turned on before bind; if any step fails,
            // listener stays null and start does nothing.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(port));
            listener = new ListenerThread(this);
            Logger.log(tag, "Init Success, reuseaddr is : " + socket.getReuseAddress());
        } catch (Exception e) {
            Logger.log(tag, "Init Error, " + e.toString());
        }
    }


    public void start(){
        if(listener != null){
            try{
                listener.start();
            }catch(Throwable t){
                t.printStackTrace();
            }
        }
    }

    public void stop(){
        if(listener != null)
            listener.requestStop();
        // Closing the socket ends a blocking receive, so the thread gets to check its stop flag.
        if(socket != null)
            socket.close();
        listener = null;
        socket = null;
    }

}
