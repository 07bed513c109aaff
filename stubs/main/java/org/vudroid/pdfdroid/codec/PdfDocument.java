/** Stand-in for VuDroid's native PDF codec (MuPDF through JNI), handing on to PdfBox-Android (com.tom-roush:pdfbox-android). */
package org.vudroid.pdfdroid.codec;

import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.IOException;

/** One open PDF file. */
public class PdfDocument {
    private PDDocument document;

    PdfDocument(PDDocument document) {
        this.document = document;
    }

    /** Returns page pageNumber, counted from 0; throws IndexOutOfBoundsException past the last page. */
    public PdfPage getPage(int pageNumber) {
        if (document == null) {
            throw new IllegalStateException("PDF document already recycled");
        }
        int count = document.getNumberOfPages();
        if (pageNumber < 0 || pageNumber >= count) {
            throw new IndexOutOfBoundsException("Page " + pageNumber + " of a " + count + "-page PDF");
        }
        return new PdfPage(document, pageNumber);
    }

    /** Closes the file; pages taken from it can no longer render. Calling it again does nothing. */
    public void recycle() {
        if (document == null) {
            return;
        }
        try {
            document.close();
        } catch (IOException e) {
            // nothing more to release
        }
        document = null;
    }
}
