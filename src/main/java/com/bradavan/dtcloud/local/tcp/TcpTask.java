/*
 * Performs one request and reply over a new TCP socket. run() connects, writes the payload, reads
 * one reply and closes, recording the reply or an error code. notifyResult() later reports that
 * outcome and must follow run(). SendThread and ReceiveThread call them in that order, and the
 * blocking-queue hand-off makes run()'s writes visible to notifyResult. On success the reply also
 * goes to FirmwareUpgradeManager.dispatchControl before the callback.
 */
package com.bradavan.dtcloud.local.tcp;

import com.bradavan.dtcloud.discovery.FirmwareUpgradeManager;
import com.bradavan.dtcloud.util.DebugLogger;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

public class TcpTask implements Runnable {
    private static final String TAG = TcpTask.class.getSimpleName();
    private String deviceId;
    private String host;
    private int port;
    private byte[] payload;
    private Socket socket;
    private InputStream input;
    private DataOutputStream output;
    private InetSocketAddress address;
    private String errorMessage;
    private int resultCode;
    private boolean failed = false;
    private byte[] response = null;
    public ResultCallback callback;
    /**
     * Collects each step under the task's hash code and prints them all once, at the end of
     * notifyResult.
     */
    private DebugLogger logger = new DebugLogger(TAG);

    public TcpTask(String deviceId, String ip, int port, byte[] payload, ResultCallback callback) {
        this.deviceId = deviceId;
        this.host = ip;
        this.port = port;
        this.payload = payload;
        this.callback = callback;
        logger.append(hashCode() + "");
    }

    private void closeAll() {
        // One try covers all three closes, so an exception from one close skips the closes after
        // it.
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
            if (input != null) {
                input.close();
                input = null;
            }
            if (output != null) {
                output.close();
                output = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void notifyResult() {
        // A failure reaches onError with resultCode. Otherwise the reply goes to dispatchControl
        // and then to onResult, decoded with the platform default charset.
        if (failed) {
            if (callback != null) {
                callback.onError(resultCode);
            }
        } else {
            FirmwareUpgradeManager.getInstance().dispatchControl(response, logger);
            if (callback != null) {
                callback.onResult(deviceId, new String(response));
            }
        }

        logger.append("handleResult");
        logger.print();
    }

    @Override
    public void run() {
        try {
            logger.append("run");

            address = new InetSocketAddress(host, port);
            socket = new Socket();
            // Connecting and reading each time out after 6000 ms. A read timeout is thrown from
            // input.read and handled by the second catch.
            socket.connect(address, 6000);
            socket.setSoTimeout(6000);
            input = socket.getInputStream();
            output = new DataOutputStream(socket.getOutputStream());

        } catch (Throwable e) {
            logger.append("Exception connect : " + e.toString());
            failed = true;
            errorMessage = e.toString();
            // A ConnectException, such as a refused connection, gets 256; any other connect
            // failure gets 257.
            resultCode = 257;

            if (e instanceof ConnectException) {
                resultCode = 256;
            }
            closeAll();
            return;
        }
        try {
            output.write(payload);
            output.flush();
            String text = new String(payload, 0, payload.length);
            logger.append("Send Data : " + text);

            byte b[] = new byte[2048];
            // One read takes whatever arrives first, up to 2048 bytes, and a longer reply is cut
            // off. If the stream ends first, read returns -1, copyOfRange throws, and the task is
            // marked failed with 257.
            int nums = input.read(b, 0, b.length);
            response = Arrays.copyOfRange(b, 0, nums);

            logger.append("Receive Data : " + new String(response));
        } catch (Throwable e) {
            failed = true;
            errorMessage = e.toString();
            resultCode = 257;
            logger.append("Exception receive : " + e.toString());
        }
        closeAll();
    }
}
