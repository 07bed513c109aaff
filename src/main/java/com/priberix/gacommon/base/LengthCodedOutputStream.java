/*
 * Writes values in a length-prefixed binary form over a DataOutputStream: strings and byte arrays
 * go out as a big-endian int length followed by the bytes, with -1 marking null and 0 an empty
 * value, and ints and longs go out as plain big-endian values.
 */
package com.priberix.gacommon.base;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Length Coded Binary序列化协议 输出流
 */
public class LengthCodedOutputStream {
    private DataOutputStream stream;

    public LengthCodedOutputStream(OutputStream stream) {
        this.stream = new DataOutputStream(stream);
    }

    public void writeString(String value) throws IOException {
        // The -1 prefix keeps null apart from an empty string, which is written as a bare 0
        // prefix.
        if(value == null){
            stream.writeInt(-1);
        } else {
            // the length prefix counts the encoded bytes, not the chars
            byte[] bytes = value.getBytes();
            stream.writeInt(bytes.length);
            if(bytes.length > 0){
                stream.write(bytes);
            }
        }
    }

    public void writeBytes(byte[] bytes) throws IOException {
        if(bytes == null) {
            stream.writeInt(-1);
        } else {
            stream.writeInt(bytes.length);
            if(bytes.length > 0) {
                stream.write(bytes);
            }
        }
    }

    public void writeInt(int value) throws IOException {
        stream.writeInt(value);
    }

    public void writeLong(long value) throws IOException {
        stream.writeLong(value);
    }
}
