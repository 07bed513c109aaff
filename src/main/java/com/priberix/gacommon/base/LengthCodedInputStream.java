package com.priberix.gacommon.base;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Length Coded Binary序列化协议 输入流
 */
public class LengthCodedInputStream {
    private DataInputStream stream;

    public LengthCodedInputStream(InputStream stream) {
        this.stream = new DataInputStream(stream);
    }

    /**
     * A negative length means null and 0 means empty. Bytes are decoded with the platform default
     * charset, as writeString encodes them.
     */
    public String readString()  throws IOException {
        int length = stream.readInt();
        if(length < 0){
            return null;
        } else if (length == 0){
            return "";
        } else {
            byte[] data = new byte[length];
            // Reads until all the bytes came or the stream ended; a stream that ends first yields
            // null rather than a partial string.
            int readed = readAll(data);
            if(readed == length) {
                return new String(data);
            } else {
                return null;
            }
        }
    }

    /**
     * A negative length means null; length 0 gives an empty array.
     */
    public byte[] readBytes() throws IOException {
        int length = stream.readInt();
        if(length < 0) {
            return null;
        }
        byte[] data = new byte[length];
        int readed = readAll(data);
        if(readed == length) {
            return data;
        }
        return null;
    }

    /**
     * A single read may return fewer bytes than asked for, so this reads until data is full or
     * the stream ends, and returns the count read.
     */
    private int readAll(byte[] data) throws IOException {
        int readed = 0;
        while(readed < data.length) {
            int count = stream.read(data, readed, data.length - readed);
            if(count < 0) {
                break;
            }
            readed += count;
        }
        return readed;
    }

    public int readInt()  throws IOException {
        return stream.readInt();
    }

    public long readLong() throws IOException {
        return stream.readLong();
    }
}
