/*
 * Stand-in for the HF Wi-Fi module vendor's SmartLink library (no registry serves it), written from
 * SmartLinkConnector and ConnectListener, its only callers, with the members they call. It does the
 * library's job in its own plain way: it broadcasts "HF-SmartLink\n<ssid>\n<password>" on the Wi-Fi
 * network to UDP port 49999 every second, and a module that took the credentials answers to the sender
 * with "<mid>,<mac>,<ip>", which is reported through ConnectCallBack.onConnect. 60 s without an answer
 * is a timeout.
 */
package com.example.smartlinklib;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class SmartLinkManipulator {
    public static final int PORT = 49999;
    private static final long TIMEOUT_MILLIS = 60000L;
    private static SmartLinkManipulator instance;

    private byte[] config;
    private InetAddress broadcast;
    private volatile Thread worker;

    public interface ConnectCallBack {
        void onConnect(ModuleInfo minfo);

        void onConnectOk();

        void onConnectTimeOut();
    }

    public static synchronized SmartLinkManipulator getInstence() {
        if (instance == null) {
            instance = new SmartLinkManipulator();
        }
        return instance;
    }

    public void setConnection(String ssid, String password, Context context) throws SocketException, UnknownHostException {
        config = ("HF-SmartLink\n" + ssid + "\n" + password).getBytes();
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        int b = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        broadcast = InetAddress.getByAddress(new byte[]{(byte) b, (byte) (b >> 8), (byte) (b >> 16), (byte) (b >> 24)});
    }

    public synchronized void Startconnection(final ConnectCallBack callback) {
        worker = new Thread("SmartLink") {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.setBroadcast(true);
                    socket.setSoTimeout(1000);
                    while (worker == this) {
                        if (System.currentTimeMillis() - start > TIMEOUT_MILLIS) {
                            worker = null;
                            callback.onConnectTimeOut();
                            return;
                        }
                        socket.send(new DatagramPacket(config, config.length, broadcast, PORT));
                        DatagramPacket answer = new DatagramPacket(new byte[256], 256);
                        try {
                            socket.receive(answer);
                        } catch (SocketTimeoutException e) {
                            continue;
                        }
                        String[] fields = new String(answer.getData(), 0, answer.getLength()).trim().split(",");
                        if (fields.length == 3 && worker == this) {
                            ModuleInfo info = new ModuleInfo();
                            info.setMid(fields[0]);
                            info.setMac(fields[1]);
                            info.setModuleIP(fields[2]);
                            worker = null;
                            callback.onConnect(info);
                            callback.onConnectOk();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        worker.start();
    }

    public synchronized void StopConnection() {
        worker = null;
    }
}
