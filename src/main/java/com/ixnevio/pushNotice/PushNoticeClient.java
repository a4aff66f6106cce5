/*
 * Keeps one UDP connection to a push server, logs in with a signed packet and keeps the link alive
 * with pings. init must run before getInstance, which returns null until then. login connects,
 * starts a receive thread and a ping thread once each, and sends the login packet. Both threads
 * loop while the shared volatile isRun flag is true and end when interrupted during their sleep,
 * which close triggers. backMessage sends a signed reply packet over the same connection.
 */
package com.ixnevio.pushNotice;

import android.util.Log;

import com.ixnevio.android.service.OnlineService;
import com.ixnevio.android.utl.Util;
import com.ixnevio.io.UDPByteBuffer;
import com.ixnevio.udp.IMessageHandler;
import com.ixnevio.udp.UDPConnect;

import java.net.SocketException;

public class PushNoticeClient {
    /**
     * Created once by init, whereas username is replaced on every init, so later logins use the
     * latest name.
     */
    private static PushNoticeClient pushNoticeClient;
    private static String username;
    private static boolean isInit;
    private UDPConnect connect;
    private Thread thread;
    public volatile boolean isRun = true;
    private Thread pingThread;

    /**
     * The constructor connects immediately, so a SocketException thrown here leaves init without
     * an instance.
     */
    private PushNoticeClient(String host, int port) throws SocketException {
        connect = new UDPConnect(host, port);
        connect.connect();
    }

    public static synchronized void init(String host, int port, String username) throws SocketException {
        if (pushNoticeClient == null) {
            pushNoticeClient = new PushNoticeClient(host, port);
        }
        PushNoticeClient.username = username;
        isInit = true;
    }

    public void setRun(boolean run) {
        isRun = run;
    }

    public static PushNoticeClient getInstance() {
        if (!isInit) {
            System.err.println("PushNoticeClient not init");
            return null;
        }

        return pushNoticeClient;
    }

    /**
     * Synchronized so that two concurrent logins cannot both start the threads.
     */
    synchronized public void login() throws Exception {
        if (connect != null) {
            connect.connect();
            // Threads start only when absent; close nulls them so the next login starts fresh
            // ones.
            if (thread == null) {
                thread = new Thread(new UdpReceiverRunnable(), "udpreciver");
                thread.start();
            }
            if (pingThread == null) {
                //开启心跳包
                pingThread = new Thread(new UdpPingRunnable(), "udpping");
                pingThread.start();
            }
            long timestamp = System.currentTimeMillis();
            // The sign is the MD5 of the timestamp digits followed by the username; for example,
            // 1000 and "bob" give md5("1000bob").
            String md5str = timestamp + username;
            String sign = Util.md5(md5str);
            UDPByteBuffer buffer = new UDPByteBuffer();
            // The login packet is type byte 1, then sign, timestamp and username, in that order.
            buffer.writeUDPByte(1);
            buffer.writeUDPUTF(sign);
            buffer.writeUDPLong(timestamp);
            buffer.writeUDPUTF(username);
            Log.d("udp", "1");
            Log.d("udp", sign);
            Log.d("udp", "" + timestamp);
            Log.d("udp", username);

            connect.send(buffer);
        }
    }

    public void close() {
        if (connect != null) {
            connect.close();
        }
        // Interrupting wakes each thread from its sleep so it returns, and nulling the field lets
        // login start a new one.
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        if (pingThread != null) {
            pingThread.interrupt();
            pingThread = null;
        }
    }

    public void reLogin() throws Exception {
        close();
        login();
    }

    public void setHandler(int i, IMessageHandler handler) {
        connect.setHandler(i, handler);
    }

    class UdpReceiverRunnable implements Runnable {

        @Override
        public void run() {
            // Polls once a second, calling receive on the connection after each sleep.
            while (isRun) {
                try {
                    Thread.sleep(1000);
                    if (connect != null) {
                        connect.receive();
                    }
                } catch (InterruptedException e1) {
                    return;
                }
            }
        }
    }

    class UdpPingRunnable implements Runnable {

        @Override
        public void run() {
            while (isRun) {
                try {
                    // Sends a ping every 20 seconds, but only while OnlineService.islogin is set.
                    Thread.sleep(20000);
                    if (connect != null) {
                        if (OnlineService.islogin) {
                            UDPByteBuffer buffer = new UDPByteBuffer();
                            // A ping is a packet holding only type byte 0.
                            buffer.writeUDPByte(0);
                            connect.send(buffer);
                            Log.d("udp", "ping");
                        }
                    }

                } catch (InterruptedException e1) {
                    return;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public void backMessage(String msg, long backuserid) throws Exception {

        // A null or empty message, or user id 0, only logs and sends nothing.
        if (msg == null || "".equals(msg) || backuserid == 0) {
            Log.d("udp", "backmessage:" + msg);
            Log.d("udp", "backuserid:" + backuserid);
            return;
        }
        long timestamp = System.currentTimeMillis();
        // The empty string forces string concatenation; without it, timestamp + backuserid would
        // be added as numbers. For example, 1000, 42 and "hi" give "100042hi".
        String md5str = timestamp + "" + backuserid + msg;
        Log.d("udp", "md5str:" + timestamp + backuserid + msg);
        String sign = Util.md5(md5str);
        Log.d("udp", "sign:" + sign);
        UDPByteBuffer buffer = new UDPByteBuffer();
        // The reply packet is type byte 2, then sign, timestamp, user id and message, in that
        // order.
        buffer.writeUDPByte(2);
        buffer.writeUDPUTF(sign);
        buffer.writeUDPLong(timestamp);
        buffer.writeUDPLong(backuserid);
        buffer.writeUDPUTF(msg);
        connect.send(buffer);
        Log.d("udp", "backmessage:" + msg);
        Log.d("udp", "backuserid:" + backuserid);

    }
}
