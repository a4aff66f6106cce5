package com.ixnevio.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One UDP packet: written field by field (byte, UTF string with a 2-byte length, 8-byte long,
 * big-endian) for sending, or read back in the same order from a received packet.
 */
public class UDPByteBuffer {
    private ByteArrayOutputStream out;
    private DataOutputStream writer;
    private DataInputStream reader;

    /**
     * Write-only: reader stays null, so read calls on this buffer fail.
     */
    public UDPByteBuffer() {
        out = new ByteArrayOutputStream();
        writer = new DataOutputStream(out);
    }

    /**
     * Read-only over the first length bytes of data. Writes and toByteArray fail here because
     * writer and out stay null.
     */
    public UDPByteBuffer(byte[] data, int length) {
        reader = new DataInputStream(new ByteArrayInputStream(data, 0, length));
    }

    public void writeUDPByte(int b) throws IOException {
        writer.writeByte(b);
    }

    public void writeUDPUTF(String s) throws IOException {
        // Throws UTFDataFormatException when the encoded string exceeds 65535 bytes.
        writer.writeUTF(s);
    }

    public void writeUDPLong(long l) throws IOException {
        writer.writeLong(l);
    }

    /**
     * Signed, so 0xFF reads as -1. Any read past the end throws EOFException.
     */
    public byte readUDPByte() throws IOException {
        return reader.readByte();
    }

    public String readUDPUTF() throws IOException {
        return reader.readUTF();
    }

    public long readUDPLong() throws IOException {
        return reader.readLong();
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
