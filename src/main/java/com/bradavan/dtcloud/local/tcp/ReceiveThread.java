/*
 * Runs forever, taking finished TcpTasks from the client's receive queue in order and blocking
 * while it is empty. It calls notifyResult on each; anything thrown is printed and the loop goes
 * on.
 */
package com.bradavan.dtcloud.local.tcp;

class ReceiveThread extends Thread {
    final TcpClient client;

    public ReceiveThread(TcpClient tcpClient) {
        client = tcpClient;
        setName("TcpReceiveThread");
    }

    public void run() {
        while (true) {
            TcpTask task = null;
            try {
                task = client.receiveQueue.take();
                task.notifyResult();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }
}
