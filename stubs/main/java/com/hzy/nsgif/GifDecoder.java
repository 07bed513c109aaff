/**
 * Stand-in for nsgif's GifDecoder: a plain-Java GIF87a/89a decoder. The constructor indexes the
 * frames; getFrameInternal composites them (LZW, interlacing, transparency, disposal 0-3) onto a
 * canvas the size of the logical screen and returns an ARGB_8888 Bitmap with the frame's delay.
 * Disposal 2 clears the frame's area to transparent, as browsers do.
 */
package com.hzy.nsgif;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class GifDecoder {

    /** One composited frame: the whole logical screen, and its delay in ms. */
    public static class Frame {
        public final Bitmap bitmap;
        public final int delay;

        Frame(Bitmap bitmap, int delay) {
            this.bitmap = bitmap;
            this.delay = delay;
        }
    }

    /** Where one image sits in the data, with its graphic control settings. */
    private static class FrameInfo {
        int x, y, w, h;
        boolean interlaced;
        int[] palette;
        int dataPos;
        int disposal;
        int transIndex = -1;
        int delay;
    }

    private static final int MAX_CODES = 4096;

    private byte[] data;
    private int width;
    private int height;
    private List<FrameInfo> infos = new ArrayList<>();

    // Compositing state: the canvas after frame `drawn`, and the canvas before it for disposal 3.
    private int[] canvas;
    private int[] saved;
    private int drawn = -1;

    /** Malformed data gives no frames; truncated data keeps the frames found before the cut. */
    public GifDecoder(byte[] bytes) {
        data = bytes;
        try {
            parse();
        } catch (ArrayIndexOutOfBoundsException e) {
            // Truncated: keep what was indexed.
        }
    }

    public int getFrameCount() {
        return infos.size();
    }

    /** Frame `index` as shown on screen; null if out of range or after recycle(). */
    public Frame getFrameInternal(int index) {
        if (index < 0 || index >= infos.size()) {
            return null;
        }
        if (canvas == null || index < drawn) {
            canvas = new int[width * height];
            drawn = -1;
        }
        while (drawn < index) {
            if (drawn >= 0) {
                dispose(infos.get(drawn));
            }
            drawn++;
            FrameInfo info = infos.get(drawn);
            saved = info.disposal == 3 ? canvas.clone() : null;
            draw(info);
        }
        Bitmap bitmap = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
        return new Frame(bitmap, infos.get(index).delay);
    }

    /** Drops the data and buffers; bitmaps already handed out stay usable. */
    public void recycle() {
        data = null;
        infos = new ArrayList<>();
        canvas = null;
        saved = null;
        drawn = -1;
    }

    private int u8(int pos) {
        return data[pos] & 0xFF;
    }

    private int u16(int pos) {
        return u8(pos) | (u8(pos + 1) << 8);
    }

    private void parse() {
        if (data == null || data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            return;
        }
        width = Math.max(1, u16(6));
        height = Math.max(1, u16(8));
        int packed = u8(10);
        int pos = 13;
        int[] globalPalette = null;
        if ((packed & 0x80) != 0) {
            globalPalette = readPalette(pos, 2 << (packed & 7));
            pos += 3 * globalPalette.length;
        }
        int disposal = 0;
        int transIndex = -1;
        int delay = 0;
        while (pos < data.length) {
            int block = u8(pos++);
            if (block == 0x21) {
                int label = u8(pos++);
                if (label == 0xF9 && u8(pos) >= 4) {
                    int flags = u8(pos + 1);
                    disposal = (flags >> 2) & 7;
                    delay = u16(pos + 2);
                    transIndex = (flags & 1) != 0 ? u8(pos + 4) : -1;
                }
                pos = skipBlocks(pos);
            } else if (block == 0x2C) {
                FrameInfo info = new FrameInfo();
                info.x = u16(pos);
                info.y = u16(pos + 2);
                info.w = u16(pos + 4);
                info.h = u16(pos + 6);
                int flags = u8(pos + 8);
                pos += 9;
                info.interlaced = (flags & 0x40) != 0;
                info.palette = globalPalette;
                if ((flags & 0x80) != 0) {
                    info.palette = readPalette(pos, 2 << (flags & 7));
                    pos += 3 * info.palette.length;
                }
                info.dataPos = pos;
                info.disposal = disposal;
                info.transIndex = transIndex;
                // A delay of 0 is shown as 100 ms, as common viewers do.
                info.delay = delay == 0 ? 100 : delay * 10;
                pos = skipBlocks(pos + 1);
                infos.add(info);
                disposal = 0;
                transIndex = -1;
                delay = 0;
            } else {
                break; // 0x3B trailer, or unknown data
            }
        }
    }

    private int[] readPalette(int pos, int size) {
        int[] palette = new int[size];
        for (int i = 0; i < size; i++) {
            int p = pos + 3 * i;
            palette[i] = 0xFF000000 | (u8(p) << 16) | (u8(p + 1) << 8) | u8(p + 2);
        }
        return palette;
    }

    /** Skips data sub-blocks from `pos` (a length byte); returns the position after the 0 length. */
    private int skipBlocks(int pos) {
        int size;
        while ((size = u8(pos)) != 0) {
            pos += size + 1;
        }
        return pos + 1;
    }

    private void dispose(FrameInfo info) {
        if (info.disposal == 2) {
            for (int y = Math.max(0, info.y); y < Math.min(height, info.y + info.h); y++) {
                for (int x = Math.max(0, info.x); x < Math.min(width, info.x + info.w); x++) {
                    canvas[y * width + x] = 0;
                }
            }
        } else if (info.disposal == 3 && saved != null) {
            canvas = saved;
        }
        saved = null;
    }

    private void draw(FrameInfo info) {
        byte[] pixels = new byte[info.w * info.h];
        int count = decodeLzw(info.dataPos, pixels);
        int[] palette = info.palette != null ? info.palette : new int[0];
        int[] rows = rowOrder(info.h, info.interlaced);
        for (int i = 0; i < count; i++) {
            int index = pixels[i] & 0xFF;
            if (index == info.transIndex || index >= palette.length) {
                continue;
            }
            int x = info.x + i % info.w;
            int y = info.y + rows[i / info.w];
            if (x < width && y < height) {
                canvas[y * width + x] = palette[index];
            }
        }
    }

    /** Maps the n-th row in the data to its row in the image (passes 0/8, 4/8, 2/4, 1/2). */
    private static int[] rowOrder(int h, boolean interlaced) {
        int[] rows = new int[h];
        int n = 0;
        int[][] passes = interlaced ? new int[][] {{0, 8}, {4, 8}, {2, 4}, {1, 2}} : new int[][] {{0, 1}};
        for (int[] pass : passes) {
            for (int row = pass[0]; row < h; row += pass[1]) {
                rows[n++] = row;
            }
        }
        return rows;
    }

    /** Decodes the LZW stream at `pos` into `out`; returns how many pixels were decoded. */
    private int decodeLzw(int pos, byte[] out) {
        int minSize = u8(pos++);
        if (minSize < 1 || minSize > 11) {
            return 0;
        }
        int clear = 1 << minSize;
        int end = clear + 1;
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int codeSize = minSize + 1;
        int available = clear + 2;
        int old = -1;
        int first = 0;
        int datum = 0;
        int bits = 0;
        int blockLeft = 0;
        int n = 0;
        while (n < out.length) {
            while (bits < codeSize) {
                if (blockLeft == 0) {
                    if (pos >= data.length || (blockLeft = u8(pos++)) == 0) {
                        return n;
                    }
                }
                if (pos >= data.length) {
                    return n;
                }
                datum |= u8(pos++) << bits;
                bits += 8;
                blockLeft--;
            }
            int code = datum & ((1 << codeSize) - 1);
            datum >>>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minSize + 1;
                available = clear + 2;
                old = -1;
                continue;
            }
            if (code == end || code > available || (old == -1 && code > clear)) {
                return n;
            }
            if (old == -1) {
                out[n++] = suffix[code];
                old = code;
                first = code;
                continue;
            }
            int in = code;
            int sp = 0;
            if (code == available) {
                stack[sp++] = (byte) first;
                code = old;
            }
            while (code > end) {
                stack[sp++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xFF;
            stack[sp++] = (byte) first;
            if (available < MAX_CODES) {
                prefix[available] = (short) old;
                suffix[available] = (byte) first;
                available++;
                if (available == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            }
            old = in;
            while (sp > 0 && n < out.length) {
                out[n++] = stack[--sp];
            }
        }
        return n;
    }
}
