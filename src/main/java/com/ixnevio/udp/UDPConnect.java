/*
 * Manages one datagram socket to a fixed host and port, plus a map from packet type to handler
 * filled by setHandler. connect must come before send: connect opens the socket, and send writes a
 * buffer's bytes as one packet. receive drains incoming packets, giving each to the handler for
 * its first byte, until 500 ms pass with nothing arriving. Handlers run on the thread that calls
 * receive.
 */
package com.ixnevio.udp;

import android.util.Log;

import com.ixnevio.io.UDPByteBuffer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * UDP link to the push server: sends packets and hands each received packet to the handler set
 * for its first (type) byte.
 */
public class UDPConnect {
    private final String host;
    private final int port;
    private DatagramSocket socket;
    private final Map<Integer, IMessageHandler> handlers = new HashMap<>();

    public UDPConnect(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** Opens the socket, again after close. */
    public synchronized void connect() throws SocketException {
        if (socket == null || socket.isClosed()) {
            socket = new DatagramSocket();
            // The timeout bounds each blocking read, so receive returns once the socket goes
            // quiet.
            socket.setSoTimeout(500);
        }
    }

    public void send(UDPByteBuffer buffer) throws IOException {
        byte[] data = buffer.toByteArray();
        socket.send(new DatagramPacket(data, data.length, new InetSocketAddress(host, port)));
    }

    /** Reads and dispatches the packets waiting, until none arrives within the socket timeout. */
    public void receive() {
        // A local copy keeps one drain loop on the same socket even if connect swaps the field
        // meanwhile.
        DatagramSocket s = socket;
        if (s == null || s.isClosed()) {
            return;
        }
        // One 2048-byte array serves every packet, so a longer datagram is cut to 2048 bytes. A
        // handler must finish reading before the next receive overwrites the array.
        byte[] data = new byte[2048];
        while (true) {
            DatagramPacket packet = new DatagramPacket(data, data.length);
            try {
                s.receive(packet);
            } catch (SocketTimeoutException e) {
                return;
            } catch (IOException e) {
                Log.d("udp", "receive: " + e);
                return;
            }
            UDPByteBuffer buffer = new UDPByteBuffer(data, packet.getLength());
            try {
                // readUDPByte is signed, so type bytes 0x80 to 0xFF become -128 to -1 and are
                // looked up under those negative keys.
                int type = buffer.readUDPByte();
                IMessageHandler handler;
                synchronized (handlers) {
                    handler = handlers.get(type);
                }
                if (handler == null) {
                    Log.d("udp", "no handler for type " + type);
                } else {
                    handler.handle(buffer);
                }
            } catch (Exception e) {
                Log.d("udp", "bad packet: " + e);
            }
        }
    }

    public synchronized void close() {
        if (socket != null) {
            socket.close();
        }
    }

    public void setHandler(int type, IMessageHandler handler) {
        synchronized (handlers) {
            handlers.put(type, handler);
        }
    }
}
