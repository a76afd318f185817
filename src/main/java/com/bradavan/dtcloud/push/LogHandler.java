/*
 * Logs the obj text of a code-100 message under the DTService tag. Other codes are ignored, and
 * obj must not be null.
 */
package com.bradavan.dtcloud.push;

import android.os.Handler;
import android.os.Message;

import com.bradavan.dtcloud.util.Logger;

final class LogHandler extends Handler {
    @Override
    public void handleMessage(Message message) {
        if (100 == message.what) {
            Logger.log("DTService", message.obj.toString());
        }
    }
}
