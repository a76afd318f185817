/*
 * Stand-in for a Wi-Fi lamp module (a device: a plain stand-in), on loopback, computing its answers from what it
 * receives. UDP 8090: it answers DeviceScanner's scans (protocol 5, "cmd$1") and, once it has Wi-Fi credentials,
 * DeviceSearcher's searches (protocol 8, "cmd$3&user$…") with a protocol 0x09 packet whose body is
 * "ip$…&mac$…&type$…". TCP 8080: it answers PacketWrapper frames: 11/13 (firmware check/upgrade) with
 * "k0$…&k1$<mac>&k11$<flags>", after an upgrade it sends the firmware result (protocol 12, k10$1) to UDP 8091;
 * 15 (a device command) with a data frame computed from the command (see reply()). sendData sends such a frame
 * on its own (protocol 0x0E to UDP 8091). Packets use the SDK's header: type(2) version(1) length(4) checksum(2)
 * extend(4), little-endian. It takes Wi-Fi credentials as each pairing way delivers them: UDP 8092
 * "ssid$…&pwd$…&user$…" (QK broadcast, LX to the gateway), UDP 49999 "HF-SmartLink\n<ssid>\n<password>" (the
 * SmartLink replacement, answered with "<mid>,<mac>,<ip>"); MWR's multicast has no route here. On the remote path (startCloud) it takes the commands that the push service publishes
 * to dtcloud/<mac>/down from the MQTT broker and publishes its answer, the uart frame's bytes, to dtcloud/<mac>/up.
 * While it is connected to the broker, dtcloud/<mac>/online holds "1" (retained); its will sets "0" when the link
 * drops: the API stand-in's online state. A packet or frame it can't read is dropped, and it goes on serving.
 */
package com.bradavan.huajideng.host;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class WifiModule {
    public static final String BROADCAST = "127.255.255.255";

    public final String mac;
    public final String type;
    public final String ip = "127.0.0.1";
    /** What k11 reports: bit 0 network up, bit 1 not downloading, bit 2 a new version is there. */
    public volatile int firmwareFlags = 7;
    /** The Wi-Fi credentials it was given ("ssid$…&pwd$…"); it answers searches only once it has them. */
    public volatile String credentials;
    /** How many searches reached it. */
    public final AtomicInteger searches = new AtomicInteger();
    /** The last uart frame (hex) a command gave it. */
    public volatile String lastCommand;

    private DatagramSocket udp;
    private ServerSocket tcp;
    private MqttClient cloud;

    public WifiModule(String mac, String type) {
        this.mac = mac;
        this.type = type;
    }

    /** Joins the LAN: answers on UDP 8090 and TCP 8080. */
    public WifiModule startLan() throws IOException {
        udp = bound(8090);
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(ip, 8080));
        thread("WifiModule-UDP", this::serveUdp);
        thread("WifiModule-TCP", this::serveTcp);
        DatagramSocket qk = bound(8092);
        thread("WifiModule-Config", () -> takeCredentials(qk));
        DatagramSocket smartLink = bound(49999);
        thread("WifiModule-SmartLink", () -> takeCredentials(smartLink));
        return this;
    }

    /**
     * Connects to the MQTT broker, says so on dtcloud/<mac>/online and answers the commands published to
     * dtcloud/<mac>/down on dtcloud/<mac>/up.
     */
    public WifiModule startCloud(String broker) throws MqttException {
        cloud = new MqttClient("tcp://" + broker + ":1883", "module-" + mac, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setWill("dtcloud/" + mac + "/online", "0".getBytes(StandardCharsets.UTF_8), 1, true);
        cloud.connect(options);
        cloud.subscribe("dtcloud/" + mac + "/down", (topic, message) -> {
            String answer;
            try {
                answer = reply(new String(message.getPayload(), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                e.printStackTrace();
                return;
            }
            byte[] bytes = new byte[answer.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(answer.substring(2 * i, 2 * i + 2), 16);
            }
            thread("WifiModule-MQTT", () -> {
                try {
                    cloud.publish("dtcloud/" + mac + "/up", bytes, 1, false);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            });
        });
        cloud.publish("dtcloud/" + mac + "/online", "1".getBytes(StandardCharsets.UTF_8), 1, true);
        return this;
    }

    static Thread thread(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static DatagramSocket bound(int port) throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(port));
        return socket;
    }

    private void takeCredentials(DatagramSocket socket) {
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(new byte[512], 512);
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (text.startsWith("HF-SmartLink\n")) {
                    String[] lines = text.split("\n", 3);
                    credentials = "ssid$" + lines[1] + "&pwd$" + lines[2];
                    byte[] answer = ("HF-" + mac + "," + mac + "," + ip).getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                } else if (text.startsWith("ssid$")) {
                    credentials = text.substring(0, text.indexOf("&user$"));
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private String identity() {
        return "ip$" + ip + "&mac$" + mac + "&type$" + type;
    }

    private void serveUdp() {
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
                udp.receive(packet);
                ByteBuffer in = ByteBuffer.wrap(packet.getData(), 0, packet.getLength()).order(ByteOrder.LITTLE_ENDIAN);
                short protocol = in.getShort();
                String body = new String(packet.getData(), 13, packet.getLength() - 13, StandardCharsets.UTF_8);
                boolean scan = protocol == 5 && body.equals("cmd$1");
                boolean search = protocol == 8 && body.startsWith("cmd$3&user$");
                if (search) {
                    searches.incrementAndGet();
                }
                if (scan || search && credentials != null) {
                    byte[] answer = packet(0x09, identity());
                    udp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void serveTcp() {
        while (true) {
            try (Socket socket = tcp.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] header = new byte[13];
                in.readFully(header);
                ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                short command = fields.getShort(0);
                byte[] payload = new byte[fields.getInt(3) - 13];
                in.readFully(payload);
                String text = new String(payload, StandardCharsets.UTF_8);
                OutputStream out = socket.getOutputStream();
                if (command == 11 || command == 13) {
                    String k0 = text.substring(3, text.indexOf('&'));
                    out.write(("k0$" + k0 + "&k1$" + mac + "&k11$" + firmwareFlags).getBytes(StandardCharsets.UTF_8));
                    if (command == 13 && (firmwareFlags & 7) == 7) {
                        thread("WifiModule-Upgrade", () -> sendUdp(12, identity() + "&k10$1"));
                    }
                } else if (command == 15) {
                    out.write(frame(reply(text)).getBytes(StandardCharsets.UTF_8));
                }
                out.flush();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The uart frame a command gets back. The command is "<n><01><uid hex>" (n the hex length of what follows the
     * first byte, in bytes) then the uart frame in hex: the module takes the frame, keeps its state, and reports it
     * with the same message type and body, its package descriptor's source nibble 0 (the device), and the checksum
     * made anew.
     */
    String reply(String command) {
        int prefix = Integer.parseInt(command.substring(0, 2), 16) * 2;
        String uart = command.substring(prefix);
        lastCommand = uart;
        String frame = uart.substring(0, 5) + "0" + uart.substring(6, uart.length() - 2);
        int sum = 0;
        for (int i = 0; i < frame.length(); i += 2) {
            sum += Integer.parseInt(frame.substring(i, i + 2), 16);
        }
        return frame + String.format("%02x", sum & 0xff);
    }

    /** What PacketParser reads, hex-encoded: length, command type, mac, product id, frame type, name, then the uart frame. */
    String frame(String uartHex) {
        String name = "lamp";
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%02x%02x", 11 + name.length(), 15)).append(mac.toLowerCase())
                .append(String.format("%04x%02x", Integer.parseInt(type), 1));
        for (byte b : name.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02x", b));
        }
        return sb.append(uartHex).toString();
    }

    /** Sends a uart frame (hex) on its own, as a protocol 0x0E packet to UDP 8091. */
    public void sendData(String uartHex) {
        sendUdp(0x0E, frame(uartHex));
    }

    private void sendUdp(int protocol, String body) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            byte[] data = packet(protocol, body);
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(BROADCAST), 8091));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static byte[] packet(int protocol, String body) {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        int sum = 0;
        for (byte b : bytes) {
            sum += b & 0xff;
        }
        ByteBuffer out = ByteBuffer.allocate(13 + bytes.length).order(ByteOrder.LITTLE_ENDIAN);
        out.putShort((short) protocol).put((byte) 1).putInt(13 + bytes.length).putShort((short) sum).putInt(0).put(bytes);
        return out.array();
    }
}
