// Stand-in for the project's UDP push server (the one com.ixnevio.pushNotice.PushNoticeClient logs in to).
// Listens on 127.0.0.1 only; packets as PushNoticeClient writes them (type byte, then fields).
package com.ixnevio.stub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client to server: 0 ping; 1 login (sign, timestamp, user names joined by "|"), sign = md5(timestamp + names);
 * 2 acknowledgement (sign, timestamp, user id, message id), sign = md5(timestamp + userid + messageid).
 * Server to client: 0 ping reply; 1 login reply (status byte, 1 = signed right); 4 message (id, user id, text).
 */
public class PushServer {
    private final DatagramSocket socket;
    private final Map<String, SocketAddress> addresses = new ConcurrentHashMap<>();
    private final Map<String, Long> userIds = new ConcurrentHashMap<>();
    /** Acknowledged messages as "userid:messageid", in arrival order. */
    public final List<String> acks = Collections.synchronizedList(new ArrayList<>());
    /** Every packet type received, in arrival order. */
    public final List<Integer> received = Collections.synchronizedList(new ArrayList<>());

    public PushServer(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(this::loop, "push-server");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public boolean isLoggedIn(String user) {
        return addresses.containsKey(user);
    }

    /** Sends a message to a logged-in user; false when the user is not logged in. */
    public boolean push(String user, String messageId, String text) throws IOException {
        SocketAddress to = addresses.get(user);
        if (to == null) {
            return false;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(4);
        out.writeUTF(messageId);
        out.writeLong(userIds.get(user));
        out.writeUTF(text);
        send(bytes.toByteArray(), to);
        System.out.println("push server: sent " + messageId + " to " + user);
        return true;
    }

    public void close() {
        socket.close();
    }

    private void loop() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf, 0, packet.getLength()));
                int type = in.readByte();
                received.add(type);
                if (type == 0) {
                    send(new byte[]{0}, packet.getSocketAddress());
                } else if (type == 1) {
                    String sign = in.readUTF();
                    long time = in.readLong();
                    String names = in.readUTF();
                    boolean ok = sign.equals(md5(time + names));
                    if (ok) {
                        for (String name : names.split("\\|")) {
                            addresses.put(name, packet.getSocketAddress());
                            userIds.computeIfAbsent(name, n -> 1000L + userIds.size());
                        }
                    }
                    System.out.println("push server: login " + names + (ok ? " ok" : " bad sign"));
                    send(new byte[]{1, (byte) (ok ? 1 : 0)}, packet.getSocketAddress());
                } else if (type == 2) {
                    String sign = in.readUTF();
                    long time = in.readLong();
                    long userId = in.readLong();
                    String messageId = in.readUTF();
                    boolean ok = sign.equals(md5(time + "" + userId + messageId));
                    if (ok) {
                        acks.add(userId + ":" + messageId);
                    }
                    System.out.println("push server: ack " + userId + ":" + messageId + (ok ? "" : " bad sign"));
                }
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    System.out.println("push server: " + e);
                }
            }
        }
    }

    private void send(byte[] data, SocketAddress to) throws IOException {
        socket.send(new DatagramPacket(data, data.length, to));
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
