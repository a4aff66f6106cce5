/*
 * Reads the one status byte of a login reply and stores the outcome in OnlineService.islogin; any
 * byte other than 1 sets it false.
 */
package com.ixnevio.service;

import android.util.Log;

import com.ixnevio.android.service.OnlineService;
import com.ixnevio.io.UDPByteBuffer;
import com.ixnevio.udp.IMessageHandler;

/**
 * Login reply (type 1): one status byte, 1 when the server accepted the signed login.
 */
public class LoginHandler implements IMessageHandler {
    @Override
    public void handle(UDPByteBuffer buffer) throws Exception {
        boolean ok = buffer.readUDPByte() == 1;
        OnlineService.islogin = ok;
        Log.d("udp", "login reply:" + ok);
        OnlineService service = OnlineService.onlineService;
        // Only a success with a running service signals its handler; otherwise only the flag
        // changes.
        if (ok && service != null) {
            service.handler.sendEmptyMessage(OnlineService.IS_LOGIN_SUCCESS);
        }
    }
}
