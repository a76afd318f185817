/*
 * Takes tasks from the send queue one at a time and runs each one on this thread, so requests go
 * out strictly in order. It then passes each task to the receive queue.
 */
package com.bradavan.dtcloud.local.tcp;

class SendThread extends Thread {
    final TcpClient client;

    public SendThread(TcpClient tcpClient) {
        client = tcpClient;
        setName("TcpSendThread");
    }

    public void run() {
        while (true) {
            TcpTask task = null;
            try {
                task = client.sendQueue.take();
                task.run();
                // Each task is queued for notification whether it failed or not; notifyResult
                // decides which callback fires.
                client.enqueueReceive(task);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }
}
