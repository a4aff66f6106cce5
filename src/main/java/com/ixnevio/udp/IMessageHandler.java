package com.ixnevio.udp;

import com.ixnevio.io.UDPByteBuffer;

/**
 * Handles one packet type from the push server; the buffer is positioned after the type byte.
 */
public interface IMessageHandler {
    /**
     * UDPConnect logs a thrown exception and goes on to the next packet.
     */
    void handle(UDPByteBuffer buffer) throws Exception;
}
