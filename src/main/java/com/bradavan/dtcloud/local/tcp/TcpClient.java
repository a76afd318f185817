/*
 * Singleton that serializes TCP requests. sendTo wraps a request in a TcpTask on a bounded send
 * queue. One SendThread runs the tasks in order and moves them to a bounded receive queue, and one
 * ReceiveThread delivers their results. Both threads start when the instance is first built and
 * have no stop path here.
 */
package com.bradavan.dtcloud.local.tcp;

import com.bradavan.dtcloud.util.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class TcpClient {
    private static volatile TcpClient instance;
    private static final String TAG = TcpClient.class.getSimpleName();

    private static ConcurrentMap<String, Object> sessions = new ConcurrentHashMap<String, Object>();

    /**
     * Each queue holds at most 30 tasks; add() throws IllegalStateException when a queue is full
     * rather than blocking.
     */
    ArrayBlockingQueue<TcpTask> sendQueue = new ArrayBlockingQueue<>(30);
    ArrayBlockingQueue<TcpTask> receiveQueue = new ArrayBlockingQueue<>(30);

    private SendThread sendThread = new SendThread(this);
    private ReceiveThread receiveThread;

    private TcpClient() {
        sendThread.start();

        receiveThread = new ReceiveThread(this);
        receiveThread.start();


    }

    public static TcpClient getInstance() {
        if (instance == null) {
            synchronized (TcpClient.class) {
                if (instance == null) {
                    instance = new TcpClient();
                }
            }
        }
        return instance;
    }

    private void enqueueSend(TcpTask task) {
        synchronized (sendQueue) {
            sendQueue.add(task);
            Logger.log(TAG, "addTcpSendRequest: " + task.hashCode() + ", remain: " + sendQueue.size());
        }
    }

    final void enqueueReceive(TcpTask task) {
        synchronized (receiveQueue) {
            receiveQueue.add(task);
            Logger.log(TAG, "addTcpReceiveRequest: " + task.hashCode() + ", remain: " + receiveQueue.size());
        }
    }

    public void sendTo(String deviceId, String host, int port, byte[] data, ResultCallback callback) {
        // A null data array is ignored, and its callback never fires.
        if (data != null) {
            TcpTask task = new TcpTask(deviceId, host, port, data, callback);
            enqueueSend(task);
        }
    }


    public void send(String deviceId, String host, byte[] sendPacket, ResultCallback callback) {
        try {
            // Always uses port 8080. Anything thrown while queuing, such as a full send queue, is
            // reported to the callback as error 257.
            sendTo(deviceId, host, 8080, sendPacket, callback);
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(257);
            }
        }
    }
}
