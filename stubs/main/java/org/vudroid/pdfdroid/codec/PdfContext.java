/** Stand-in for VuDroid's native PDF codec (MuPDF through JNI), handing on to PdfBox-Android (com.tom-roush:pdfbox-android). */
package org.vudroid.pdfdroid.codec;

import android.content.Context;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Opens PDF files; recycle() closes any document it opened that is still open. */
public class PdfContext {
    /** A font file PdfBox-Android needs for text; it looks on the class path when not initialised. */
    private static final String FONT_RESOURCE = "/com/tom_roush/pdfbox/resources/ttf/LiberationSans-Regular.ttf";

    private final List<PdfDocument> documents = new ArrayList<>();

    public PdfContext() {
        initResources();
    }

    /**
     * Opens the PDF file at fileName. Like VuDroid's native call it throws an unchecked exception
     * when the file is missing, unreadable or not a PDF.
     */
    public PdfDocument openDocument(String fileName) {
        try {
            PdfDocument document = new PdfDocument(PDDocument.load(new File(fileName)));
            documents.add(document);
            return document;
        } catch (IOException e) {
            throw new RuntimeException("Cannot open PDF document " + fileName, e);
        }
    }

    public void recycle() {
        for (PdfDocument document : documents) {
            document.recycle();
        }
        documents.clear();
    }

    /**
     * PdfBox-Android reads its fonts and tables through the app's AssetManager once
     * PDFBoxResourceLoader.init has run, and from the class path before that. It is initialised
     * with the running application only when the class path lacks them, as in an APK; on the JVM
     * (Robolectric) the class path serves them.
     */
    private static void initResources() {
        if (PDFBoxResourceLoader.isReady() || PdfContext.class.getResource(FONT_RESOURCE) != null) {
            return;
        }
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app instanceof Context) {
                PDFBoxResourceLoader.init((Context) app);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // no application yet: PdfBox-Android keeps to the class path
        }
    }
}
