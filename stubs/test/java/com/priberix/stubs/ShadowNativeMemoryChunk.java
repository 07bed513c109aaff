/*
 * Holds each block in a Java byte array under a made-up address, not in native memory as Fresco
 * does; addresses are spaced by the size rounded up to 16 plus 16, so floorEntry finds the block
 * an inner pointer falls in.
 */
package com.priberix.stubs;

import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Fresco's native memory library (libimagepipeline, built for Android only): a
 * Robolectric shadow of NativeMemoryChunk that keeps each "native" block in a Java byte array.
 */
@Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk", isInAndroidSdk = false)
public class ShadowNativeMemoryChunk {
    private static final TreeMap<Long, byte[]> BLOCKS = new TreeMap<>();
    private static long next = 1L << 20;

    /** Skips the real static initializer, which loads the native library. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long ptr = next;
        next += ((size + 15L) & ~15L) + 16;
        BLOCKS.put(ptr, new byte[size]);
        return ptr;
    }

    @Implementation
    protected static synchronized void nativeFree(long ptr) {
        BLOCKS.remove(ptr);
    }

    private static synchronized Map.Entry<Long, byte[]> block(long ptr) {
        Map.Entry<Long, byte[]> e = BLOCKS.floorEntry(ptr);
        if (e == null || ptr - e.getKey() > e.getValue().length) {
            throw new IllegalStateException("bad native pointer " + ptr);
        }
        return e;
    }

    @Implementation
    protected static void nativeCopyToByteArray(long ptr, byte[] dst, int dstOffset, int count) {
        Map.Entry<Long, byte[]> e = block(ptr);
        System.arraycopy(e.getValue(), (int) (ptr - e.getKey()), dst, dstOffset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long ptr, byte[] src, int srcOffset, int count) {
        Map.Entry<Long, byte[]> e = block(ptr);
        System.arraycopy(src, srcOffset, e.getValue(), (int) (ptr - e.getKey()), count);
    }

    @Implementation
    protected static void nativeMemcpy(long dst, long src, int count) {
        Map.Entry<Long, byte[]> d = block(dst);
        Map.Entry<Long, byte[]> s = block(src);
        System.arraycopy(s.getValue(), (int) (src - s.getKey()), d.getValue(), (int) (dst - d.getKey()), count);
    }

    @Implementation
    protected static byte nativeReadByte(long ptr) {
        Map.Entry<Long, byte[]> e = block(ptr);
        return e.getValue()[(int) (ptr - e.getKey())];
    }
}
