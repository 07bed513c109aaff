package com.priberix.stubs;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the bitmap copy in Fresco's native library (libimagepipeline, built for Android
 * only), which BasePostprocessor uses: a Robolectric shadow of nativecode.Bitmaps copying the
 * pixel bytes through Java buffers.
 */
@Implements(className = "com.facebook.imagepipeline.nativecode.Bitmaps", isInAndroidSdk = false)
public class ShadowNativeBitmaps {

    /** Skips the real static initializer, which loads the native library. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void nativeCopyBitmap(Bitmap dest, int destStride, Bitmap src, int srcStride, int rows) {
        ByteBuffer pixels = ByteBuffer.allocate(srcStride * rows);
        src.copyPixelsToBuffer(pixels);
        pixels.rewind();
        dest.copyPixelsFromBuffer(pixels);
    }
}
