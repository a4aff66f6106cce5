package com.ixnevio.service;

import android.util.Log;

import com.ixnevio.io.UDPByteBuffer;
import com.ixnevio.udp.IMessageHandler;

/**
 * Ping reply (type 0): the server is still there; the reply carries nothing more.
 */
public class PingHandler implements IMessageHandler {
    @Override
    public void handle(UDPByteBuffer buffer) {
        Log.d("udp", "ping back");
    }
}
