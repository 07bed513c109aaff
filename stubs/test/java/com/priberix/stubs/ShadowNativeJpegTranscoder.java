package com.priberix.stubs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Fresco's native JPEG transcoder (libnative-imagetranscoder, built for Android only),
 * which resizes and rotates JPEGs: a Robolectric shadow of nativecode.NativeJpegTranscoder doing
 * the work through android.graphics, and of NativeJpegTranscoderSoLoader, which then loads nothing.
 */
@Implements(className = "com.facebook.imagepipeline.nativecode.NativeJpegTranscoder", isInAndroidSdk = false)
public class ShadowNativeJpegTranscoder {
    /** Degrees clockwise for each EXIF orientation 1-8; 2, 4, 5 and 7 are also mirrored. */
    private static final int[] EXIF_DEGREES = {0, 0, 0, 180, 180, 90, 90, 270, 270};

    @Implementation
    protected static void nativeTranscodeJpeg(InputStream in, OutputStream out, int rotationAngle, int scaleNumerator,
            int quality) throws IOException {
        Matrix turn = new Matrix();
        turn.setRotate(rotationAngle);
        transcode(in, out, turn, scaleNumerator, quality);
    }

    @Implementation
    protected static void nativeTranscodeJpegWithExifOrientation(InputStream in, OutputStream out, int exifOrientation,
            int scaleNumerator, int quality) throws IOException {
        Matrix turn = new Matrix();
        turn.setRotate(EXIF_DEGREES[exifOrientation]);
        if (exifOrientation == 2 || exifOrientation == 4 || exifOrientation == 5 || exifOrientation == 7) {
            turn.postScale(-1, 1);
        }
        transcode(in, out, turn, scaleNumerator, quality);
    }

    /** Decodes the JPEG, scales it by scaleNumerator/8, turns it and writes it back as a JPEG. */
    private static void transcode(InputStream in, OutputStream out, Matrix turn, int scaleNumerator, int quality)
            throws IOException {
        Bitmap source = BitmapFactory.decodeStream(in);
        if (source == null) {
            throw new IOException("not a JPEG");
        }
        turn.preScale(scaleNumerator / 8f, scaleNumerator / 8f);
        Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), turn, true)
                .compress(Bitmap.CompressFormat.JPEG, quality, out);
    }

    @Implements(className = "com.facebook.imagepipeline.nativecode.NativeJpegTranscoderSoLoader", isInAndroidSdk = false)
    public static class ShadowSoLoader {

        /** Loads nothing: the transcoder's native methods above are shadowed. */
        @Implementation
        protected static void ensure() {
        }
    }
}
