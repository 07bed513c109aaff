/** Stand-in for VuDroid's native PDF codec (MuPDF through JNI), handing on to PdfBox-Android (com.tom-roush:pdfbox-android). */
package org.vudroid.pdfdroid.codec;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.IOException;

/** One page of an open PDF. Sizes are in PDF points (1/72 inch) as the page is shown, after its /Rotate. */
public class PdfPage {
    private PDDocument document;
    private final int pageIndex;
    private final int width;
    private final int height;

    PdfPage(PDDocument document, int pageIndex) {
        this.document = document;
        this.pageIndex = pageIndex;
        PDPage page = document.getPage(pageIndex);
        PDRectangle box = page.getCropBox();
        boolean turned = page.getRotation() % 180 != 0;
        this.width = Math.round(turned ? box.getHeight() : box.getWidth());
        this.height = Math.round(turned ? box.getWidth() : box.getHeight());
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Renders the part of the page given by pageSliceBounds, fractions of the page's width and
     * height ((0, 0, 1, 1) is the whole page), stretched to a width × height bitmap on white.
     * Throws when the page was recycled or cannot be drawn.
     */
    public Bitmap renderBitmap(int width, int height, RectF pageSliceBounds) {
        if (document == null) {
            throw new IllegalStateException("PDF page already recycled");
        }
        float sliceWidth = this.width * (pageSliceBounds.right - pageSliceBounds.left);
        float sliceHeight = this.height * (pageSliceBounds.bottom - pageSliceBounds.top);
        if (sliceWidth <= 0 || sliceHeight <= 0) {
            throw new IllegalArgumentException("Empty page slice " + pageSliceBounds);
        }
        float scaleX = width / sliceWidth;
        float scaleY = height / sliceHeight;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // moves the slice's top-left corner to the bitmap's origin
        canvas.translate(-pageSliceBounds.left * this.width * scaleX, -pageSliceBounds.top * this.height * scaleY);
        // PDFRenderer fills the page with this paint before drawing on it
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        try {
            new PDFRenderer(document).renderPageToGraphics(pageIndex, paint, canvas, scaleX, scaleY);
        } catch (IOException e) {
            bitmap.recycle();
            throw new RuntimeException("Cannot render PDF page " + pageIndex, e);
        }
        return bitmap;
    }

    /** Drops the page; the document itself stays open until PdfDocument.recycle(). */
    public void recycle() {
        document = null;
    }
}
