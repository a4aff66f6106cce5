/*
 * Reads a pushed message's fields into a Bundle and posts it to the running OnlineService's
 * handler as BACK_SERVER_MESSAGE. The reads must follow the sender's write order exactly: UTF id,
 * long user id, UTF text.
 */
package com.ixnevio.service;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.ixnevio.android.service.OnlineService;
import com.ixnevio.io.UDPByteBuffer;
import com.ixnevio.udp.IMessageHandler;

/**
 * Pushed message (type 4): message id, user id, text; handed to OnlineService to acknowledge and show.
 */
public class MessageHandler implements IMessageHandler {
    @Override
    public void handle(UDPByteBuffer buffer) throws Exception {
        Bundle data = new Bundle();
        data.putString("id", buffer.readUDPUTF());
        data.putLong("userid", buffer.readUDPLong());
        data.putString("message", buffer.readUDPUTF());
        Log.d("udp", "message:" + data.getString("id"));
        OnlineService service = OnlineService.onlineService;
        // With no running service, the message is read and then dropped.
        if (service != null) {
            Message msg = Message.obtain();
            msg.what = OnlineService.BACK_SERVER_MESSAGE;
            msg.setData(data);
            service.handler.sendMessage(msg);
        }
    }
}
