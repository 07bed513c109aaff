/*
 * Draws graphic pages through rp's DRAW calls and label pages through CPCL, EPL and TSPL calls,
 * then reads back what the test printer received. The helpers page and raster rebuild the dot grid
 * from the ESC/POS or ESC/P bytes so each test can check single dots or empty areas, rows prints
 * one column as text for regex checks, and the v7 test walks its own byte codes. module and conf
 * reach into rp's adapter by reflection to give the connected model another graphic option or
 * stretch. Label pages go to a separate EscPosPrinter behind a TCP link and are compared as text
 * once await sees the page's end marker.
 */
package rego.printlib.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.priberix.stubs.printer.EscPosPrinter;
import com.priberix.stubs.printer.PrinterTcpLink;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import rego.printlib.printcontentorganizer.graphic.PrintDrawGraphic;
import rego.printlib.printcontentorganizer.graphic.PrintDrawShape;
import rego.printlib.printdeviceorganizer.command.PrintModules;
import rego.printlib.printutil.Utils;

/** Graphic pages (drawn, rasterised by the model's graphic option) and label pages, read back from the printer stand-in. */
public class PrinterPagesTest extends BluetoothPrinterTest {
    @Before
    public void shapesFilledThinLines() {
        // Fill mode and line width are set without a handle, so each test starts from filled
        // shapes and one-dot lines whatever the test before it set.
        rp.DRAW_SetFillMode(true);
        rp.DRAW_SetLineWidth(1);
    }

    /**
     * The dots of the first page the printer got in graphic option v1: ESC 3 0, then for each
     * band of 24 rows ESC J 24 (blank) or ESC * 33 n and three bytes a column, LF; then ESC 2.
     */
    boolean[][] page(int width, int height) {
        byte[] b = printer.received();
        int p = 0;
        // Scans for the first ESC 3 0, skipping whatever came before it such as the page start; if
        // the sequence never arrived the scan ends in an index error.
        while (!(b[p] == 0x1B && b[p + 1] == 0x33 && b[p + 2] == 0)) {
            p++;
        }
        p += 3;
        boolean[][] dots = new boolean[height][width];
        // Only height / 24 bands are read, so every height used here is a multiple of 24: 240
        // gives 10 bands and 96 gives 4.
        for (int band = 0; band < height / 24; band++) {
            // b[p] is ESC, so the letter at p + 1 tells a blank feed, ESC J 24 in three bytes,
            // from an image band.
            if (b[p + 1] == 'J') {
                p += 3;
                continue;
            }
            // The column count is read low byte first from the two bytes after ESC * 33, so 80 01
            // gives 128 + 256 = 384.
            int n = (b[p + 3] & 0xFF) + 256 * (b[p + 4] & 0xFF);
            for (int x = 0; x < n; x++) {
                for (int k = 0; k < 24; k++) {
                    // Each column holds 24 rows in three bytes with the top row in the high bit:
                    // row k of the band is bit 7 - k % 8 of byte k / 8, so k = 10 reads bit 5 of
                    // the second byte.
                    dots[band * 24 + k][x] = (b[p + 5 + 3 * x + k / 8] >> (7 - k % 8) & 1) != 0;
                }
            }
            // Skips ESC * 33 with its two count bytes, the 3n data bytes and the LF that closes
            // the band.
            p += 5 + 3 * n + 1;
        }
        // The bands must end exactly at ESC 2, so a miscount in the walk shows up here.
        assertEquals(0x1B, b[p]);
        assertEquals(0x32, b[p + 1]);
        return dots;
    }

    /**
     * True if any dot is set in the half-open box from x0, y0 to x1, y1; used for text and
     * barcodes whose exact dots are not fixed.
     */
    static boolean anyDot(boolean[][] dots, int x0, int y0, int x1, int y1) {
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (dots[y][x]) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aGraphicPageIsRasterisedSentByPageEndAndAgainByPageSend() throws Exception {
        // Each shape takes the fill mode and width current at its call: the rectangle and circle
        // are filled, the line and oval are drawn as 4-dot outlines.
        assertEquals(1, rp.CON_PageStart(handle, true, 384, 240));
        assertEquals(1, rp.DRAW_PrintRectangle(handle, 10, 10, 60, 40));
        assertEquals(1, rp.DRAW_PrintCircle(handle, 250, 30, 20));
        rp.DRAW_SetFillMode(false);
        rp.DRAW_SetLineWidth(4);
        assertEquals(1, rp.DRAW_PrintLine(handle, 100, 20, 200, 20));
        assertEquals(1, rp.DRAW_PrintOval(handle, 300, 10, 370, 50));
        assertEquals(1, rp.DRAW_PrintText(handle, 10, 60, "TEXT", 40));
        Bitmap black = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        black.compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "black.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png.toByteArray());
        }
        // The same 10 x 10 black picture comes as a Bitmap, a PNG stream and a file path, each
        // placed at x 10, 60 and 110 from y 130; the file one asks for a height of 0 and still
        // leaves dots at row 150.
        assertEquals(1, rp.DRAW_PrintPicture(handle, black, 10, 130, 40, 40));
        assertEquals(1, rp.DRAW_PrintPicture(handle, new ByteArrayInputStream(png.toByteArray()), 60, 130, 40, 40));
        assertEquals(1, rp.DRAW_PrintPicture(handle, file.getPath(), 110, 130, 40, 0));
        // A path to a file that does not exist is refused with 0 and draws nothing.
        assertEquals(0, rp.DRAW_PrintPicture(handle, new File(file.getParent(), "none.png").getPath(), 0, 0, 9, 9));
        assertEquals(1, rp.CON_PageEnd(handle, 0));
        byte[] sent = printer.received();
        // PageSend repeats the page: the bytes it adds equal, byte for byte, what PageEnd sent.
        assertEquals(1, rp.CON_PageSend(handle));
        byte[] twice = printer.received();
        assertArrayEquals(sent, Arrays.copyOfRange(twice, sent.length, twice.length));
        assertEquals(0x0C, sent[sent.length - 1]);   // labelend

        boolean[][] dots = page(384, 240);
        // The rectangle spans x 10 to 60 and y 10 to 40, so (35, 25) lies inside and (80, 25) to
        // its right.
        assertTrue(dots[25][35]);                    // rectangle
        assertFalse(dots[25][80]);
        // The line runs along y 20 with width 4, so row 26 lies outside it.
        assertTrue(dots[20][150]);                   // line, 4 dots wide
        assertFalse(dots[26][150]);
        // The circle has centre (250, 30) and radius 20; row 5 is 25 above the centre, outside it.
        assertTrue(dots[30][250]);                   // circle
        assertFalse(dots[5][250]);
        // Fill mode is off for the oval, so its left edge at x 300 is inked but its middle at 335
        // is not.
        assertTrue(dots[30][300]);                   // oval outline
        assertFalse(dots[30][335]);
        assertTrue(anyDot(dots, 10, 60, 120, 110));  // text
        assertFalse(anyDot(dots, 150, 60, 384, 120));
        // Row 150 crosses all three 40-dot pictures that start at y 130; x 165 lies past the
        // third, which ends at 150.
        assertTrue(dots[150][30] && dots[150][80] && dots[150][130]);   // pictures
        assertFalse(dots[150][165]);
    }

    @Test
    public void barcodesAreDrawnWithZxing() {
        assertEquals(1, rp.CON_PageStart(handle, true, 576, 480));
        // Types 65 to 76 each get a cell of a 3 by 4 grid, 192 wide and 120 tall; type 70 is cell
        // 5, so x = 2 * 192 + 10 = 394 and y = 1 * 120 + 10 = 130, and types below 74 are drawn
        // 150 wide, the rest 80.
        for (int type = 65; type <= 76; type++) {
            String data = new String[]{"01234567890", "0123456", "690123456789", "1234567", "ABC-12", "12345678",
                    "A123B", "ABC93", "No.123", "pdf417", "qr code", "data matrix"}[type - 65];
            int x = (type - 65) % 3 * 192 + 10;
            int y = (type - 65) / 3 * 120 + 10;
            assertEquals(data, 1, rp.DRAW_Print1D2DBarcode(handle, type, x, y, type < 74 ? 150 : 80, 80, data));
        }
        assertEquals(1, rp.CON_PageEnd(handle, 0));
        boolean[][] dots = page(576, 480);
        for (int cell = 0; cell < 12; cell++) {
            int x = cell % 3 * 192, y = cell / 3 * 120;
            // Each cell must hold some dots within 180 by 90 of its corner, which shows the code
            // was drawn but not that it reads back.
            assertTrue("barcode " + (65 + cell), anyDot(dots, x + 10, y + 10, x + 190, y + 100));
        }
    }

    @Test
    public void aTableRowMayMergeItsLastColumns() {
        rp.CON_PageStart(handle, true, 384, 96);
        // A table at the origin with 2 rows of 40 and 3 columns of 100, so the column borders fall
        // at x 100, 200 and 300.
        assertEquals(1, rp.DRAW_Table(handle, 0, 0, 0, 0, 2, 3, new int[]{40, 40}, new int[]{100, 100, 100}, 2));
        int[] none = {0, 0, 0};
        assertEquals(1, rp.DRAW_TableRow(handle, new boolean[]{true, true, true}, new String[]{"a", "b", "c"},
                new int[]{20, 20, 20}, none, none));
        // the second column takes in the third, up to the row's end: two cells, two texts
        assertEquals(1, rp.DRAW_TableRow(handle, new boolean[]{true, false, false}, new String[]{"x", "yz"},
                new int[]{20, 20}, none, none));
        // A third row in a table of 2 rows is refused with 0.
        assertEquals(0, rp.DRAW_TableRow(handle, new boolean[]{true, true, true}, new String[]{"a", "b", "c"},
                new int[]{20, 20, 20}, none, none));
        rp.CON_PageEnd(handle, 0);
        boolean[][] dots = page(384, 96);
        // Row 20, inside the first table row, crosses all three column borders.
        assertTrue(dots[20][100] && dots[20][200] && dots[20][300]);
        assertTrue(anyDot(dots, 103, 43, 195, 78));    // "yz" in the merged cell
        // In the merged second row, y 60 still shows the borders at 100 and 300.
        assertTrue(dots[60][100] && dots[60][300]);
        assertFalse(dots[60][200]);                   // no border inside the merged cell
    }

    @Test
    public void aPdfPageIsDrawnAndThePageTurned() throws Exception {
        // A 200 by 100 point page; PDF y runs up from the bottom, so the box from y 50 to 100
        // covers the top half and x 0 to 100 the left half.
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "quarter.pdf");
        try (PDDocument doc = new PDDocument()) {
            PDPage p = new PDPage(new PDRectangle(200, 100));
            doc.addPage(p);
            try (PDPageContentStream content = new PDPageContentStream(doc, p)) {
                content.addRect(0, 50, 100, 50);   // the top left quarter, black
                content.fill();
            }
            doc.save(pdf);
        }
        assertEquals(1, rp.CON_PageStart(handle, true, 384, 240));
        // A missing file is refused here with -1, unlike the 0 from DRAW_PrintPicture.
        assertEquals(1, rp.DRAW_PrintPDF(handle, pdf.getPath(), null, 0, 0, 0));
        assertEquals(-1, rp.DRAW_PrintPDF(handle, new File(pdf.getParent(), "none.pdf").getPath(), null, 0, 0, 0));
        // The 180 turn maps a dot (x, y) to (383 - x, 239 - y) on the 384 x 240 page.
        assertEquals(1, rp.DRAW_SetRotate(handle, 180));
        rp.CON_PageEnd(handle, 0);
        // drawn at the page width, 384 x 192, then turned: the quarter ends at the bottom right
        boolean[][] dots = page(384, 240);
        // Scaled by 384 / 200 = 1.92 the quarter covers x 0 to 191 and y 0 to 95 before the turn:
        // (50, 50) and (180, 90) are inside, (250, 50) and (50, 140) are not, and the unturned
        // spot (50, 50) stays blank.
        assertTrue(dots[239 - 50][383 - 50]);
        assertTrue(dots[239 - 90][383 - 180]);
        assertFalse(dots[239 - 50][383 - 250]);
        assertFalse(dots[239 - 140][383 - 50]);
        assertFalse(dots[50][50]);
    }

    @Test
    public void cpclTextIsDrawnOnAGraphicPageFromItsHeader() {
        // The header gives the page height 120 and PAGE-WIDTH the width; the comment line is
        // skipped, and the BOX after PRINT falls outside the label and must draw nothing.
        String label = "! 0 200 200 120 1\r\n; a comment\r\nPAGE-WIDTH 384\r\nBOX 10 10 100 60 2\r\n"
                + "LINE 200 20 380 20 4\r\nTEXT 4 0 200 40 Hi\r\nFORM\r\nPRINT\r\nBOX 0 0 384 120 9\r\n";
        assertEquals(1, rp.Driect_CPCLData(handle, label));
        byte[] first = printer.received();
        // The graphic page still ends with 0x0C, the byte the first graphic test calls labelend.
        assertEquals(0x0C, first[first.length - 1]);
        boolean[][] dots = page(384, 120);
        assertTrue(dots[10][50]);        // box outline
        assertFalse(dots[35][50]);
        assertTrue(dots[20][300]);       // line
        assertTrue(anyDot(dots, 200, 50, 300, 100));   // text
        assertFalse(dots[119][383]);     // nothing after PRINT

        // the same data through the other edition, and a header that comes too late
        regoPrinter_en en = new regoPrinter_en(RuntimeEnvironment.getApplication());
        int h = en.CON_ConnectDevices("RG-P80A", MAC, 0);
        assertEquals(1, en.Driect_CPCLData(h, label));
        // The en edition sends the same bytes, so the second copy in the stream equals the first.
        assertArrayEquals(first, Arrays.copyOfRange(printer.received(), first.length, 2 * first.length));
        int before = printer.received().length;
        // PAGE-WIDTH comes before the header here, so no graphic page is set up for the LINE.
        assertEquals(1, en.Driect_CPCLData(h, "PAGE-WIDTH 384\r\n! 0 200 200 120 1\r\nLINE 0 0 99 0 4\r\nFORM\r\n"));
        // the label command the last FORM queued, then a text page: nothing is drawn
        assertEquals("1D0C" + "1B40", Utils.byteToHexStr(Arrays.copyOfRange(printer.received(), before, printer.received().length)));
        // Handle 0 belongs to no connection, so nothing is sent and the call answers 0.
        assertEquals(0, rp.Driect_CPCLData(0, label));
    }

    @Test
    public void cpclBarcodesAreDrawnOnceWhereTheirLinesSay() {
        // One 1152-dot page of 48 bands, holding a Code 128 at (300, 300) with height 50 and a QR
        // at (10, 10).
        String label = "! 0 200 200 1152 1\r\nPAGE-WIDTH 576\r\nB 128 1 1 50 300 300 12345\r\n"
                + "B QR 10 10 M 2 U 100\r\nMA,qr\r\nENDQR\r\nFORM\r\n";
        assertEquals(1, rp.Driect_CPCLData(handle, label));
        byte[] first = printer.received();
        boolean[][] dots = page(576, 1152);
        assertTrue(anyDot(dots, 10, 10, 110, 110));       // QR
        assertTrue(anyDot(dots, 300, 300, 576, 350));     // 128
        // The empty regions below and beside the two codes show each was drawn once and nowhere
        // else.
        assertFalse(anyDot(dots, 0, 110, 300, 1152));
        assertFalse(anyDot(dots, 300, 350, 576, 1152));
        regoPrinter_en en = new regoPrinter_en(RuntimeEnvironment.getApplication());
        assertEquals(1, en.Driect_CPCLData(en.CON_ConnectDevices("RG-P80A", MAC, 0), label));
        assertArrayEquals(first, Arrays.copyOfRange(printer.received(), first.length, 2 * first.length));
    }

    /**
     * Reaches rp's private adapter by reflection and asks it for the PrintModules of the inherited
     * handle.
     */
    PrintModules module() {
        return ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(rp, "mPrinterAdapter"), "GetPrintModules",
                ReflectionHelpers.ClassParameter.from(int.class, handle));
    }

    /** Gives the connected model a setting of printconf.xml (praphic, stretch) other than its own. */
    void conf(String field, String value) {
        // Overwrites a field of the module's configuration object in place, so the new value holds
        // for as long as that module is used.
        ReflectionHelpers.setField(ReflectionHelpers.getField(module(), "mPrintConfigure"), field, value);
    }

    @Test
    public void aTurnedStretchedPageKeepsItsTableCellsTogether() {
        conf("mStretch", "2.0,1.0");
        // the page object takes the stretch when it is made, so this test has one of its own
        ReflectionHelpers.setStaticField(PrintDrawGraphic.class, "mGraphicObject", null);
        rp.CON_PageStart(handle, true, 192, 96);
        // a cell 120 x 50 at (100, 40): x 50 to 110 on the page, whose x the stretch halves
        rp.DRAW_Table(handle, 100, 40, 0, 0, 1, 1, new int[]{50}, new int[]{120}, 4);
        rp.DRAW_TableRow(handle, new boolean[]{true}, new String[]{"H"}, new int[]{30}, new int[]{0}, new int[]{0});
        assertEquals(1, rp.DRAW_SetRotate(handle, 90));
        assertEquals(1, rp.CON_PageEnd(handle, 0));
        // Cleared again so later tests build their page object without this stretch.
        ReflectionHelpers.setStaticField(PrintDrawGraphic.class, "mGraphicObject", null);
        // turned, then stretched: the page's row y is sent at column 2 * (95 - y), its column x at row x
        boolean[][] dots = page(192, 192);
        // For example, the cell's top edge at page y 40 goes to column 2 * (95 - 40) = 110, and
        // its x 80 to row 80, hence dots[80][110].
        assertTrue(dots[80][110]);                       // the cell's top edge
        assertTrue(anyDot(dots, 60, 52, 106, 78));       // "H"
        // The cell ends at page x 110, which becomes row 110, so rows from 114 on must be blank.
        assertFalse(anyDot(dots, 0, 114, 192, 192));
    }

    @Test
    public void aDottedLineAndATurnedBlockLeaveNothingBehind() {
        rp.CON_PageStart(handle, true, 384, 96);
        rp.DRAW_SetFillMode(false);
        rp.DRAW_SetLineWidth(4);
        // DrawADotLine is called on the module's graphics object directly, drawing a dashed line
        // along y 10 across the page with the given pattern numbers.
        PrintDrawShape.DrawADotLine(module().m_graPrint, 0, 10, 383, 10, 10, 10, 10, 10, 0);
        // A plain line right after the dashed one must come out solid, as the dot-by-dot check
        // along y 30 shows.
        rp.DRAW_PrintLine(handle, 0, 30, 383, 30);
        rp.DRAW_SetFillMode(true);
        rp.DRAW_PrintRectangle(handle, 200, 50, 296, 60);
        // The filled bar from x 200 to 296 and y 50 to 60 lies inside the 96 x 40 block at (200,
        // 50), which is turned 90 degrees in place.
        assertEquals(1, rp.DRAW_CreateRotalBlock(handle, 200, 50, 96, 40, 90));
        rp.CON_PageEnd(handle, 0);
        boolean[][] dots = page(384, 96);
        assertTrue(dots[10][5] && !dots[10][15]);        // dashes
        for (int x = 0; x < 380; x++) {
            assertTrue("x " + x, dots[30][x]);
        }
        assertTrue(dots[70][235]);                       // the bar turned to the block's right side
        assertFalse(dots[55][270]);                      // and gone from where it was
    }

    @Test
    public void aCellsTextIsBrokenIntoLinesThatFitTheCell() {
        rp.CON_PageStart(handle, true, 384, 96);
        rp.DRAW_Table(handle, 0, 0, 0, 0, 1, 2, new int[]{90}, new int[]{100, 100}, 1);
        // 17 digits, 186 dots at size 20, in a cell of 100: lines of 7, 7 and 3 digits
        rp.DRAW_TableRow(handle, new boolean[]{true, true}, new String[]{"01234567890123456", ""}, new int[]{20, 20},
                new int[]{0, 0}, new int[]{0, 0});
        rp.CON_PageEnd(handle, 0);
        boolean[][] dots = page(384, 96);
        // Ink appears only inside the first cell; the second cell, given empty text, stays blank,
        // so no line of digits ran over into it.
        assertTrue(anyDot(dots, 3, 3, 98, 88));
        assertFalse(anyDot(dots, 102, 2, 198, 88));
    }

    @Test
    public void aBarcodeItsTypeCannotHoldIsRefused() {
        rp.CON_PageStart(handle, true, 384, 96);
        // Type 67 takes digits elsewhere in these tests; the letters ABC are refused with 0.
        assertEquals(0, rp.DRAW_Print1D2DBarcode(handle, 67, 10, 10, 150, 80, "ABC"));
    }

    /**
     * The dots of the ESC/P raster bands (graphic option v5) sent from byte from: ESC ( V and ESC $ place a band, ESC .
     * 0 10 10 24 n brings its 24 rows of n dots. Counted from row top and column left; each band lies on the page,
     * below the one before.
     */
    boolean[][] raster(int from, int top, int left, int width, int height) {
        byte[] b = printer.received();
        boolean[][] dots = new boolean[height][width];
        int v = 0, h = 0, lastV = -1;
        for (int p = from; p < b.length - 2; p++) {
            if (b[p] == 0x1B && b[p + 1] == '(' && b[p + 2] == 'V') {
                v = (b[p + 5] & 0xFF) + 256 * (b[p + 6] & 0xFF) - top;
            } else if (b[p] == 0x1B && b[p + 1] == '$') {
                h = (b[p + 2] & 0xFF) + 256 * (b[p + 3] & 0xFF) - left;
            } else if (b[p] == 0x1B && b[p + 1] == '.') {
                // n dots in a row pack into w = (n + 7) / 8 bytes, so 384 dots give 48 and 100
                // dots give 13.
                int n = (b[p + 6] & 0xFF) + 256 * (b[p + 7] & 0xFF), w = (n + 7) / 8;
                // Each band must fit within the width and start below the band before it.
                assertTrue("band at " + v, h + n <= width && v > lastV);
                lastV = v;
                // A band's 24 rows are cut at the page height; dot x of a row is bit 7 - x % 8 of
                // that row's byte x / 8.
                for (int y = 0; y < 24 && v + y < height; y++) {
                    for (int x = 0; x < n; x++) {
                        // Using |= keeps dots already set where bands overlap instead of clearing
                        // them.
                        dots[v + y][h + x] |= (b[p + 8 + y * w + x / 8] >> (7 - x % 8) & 1) != 0;
                    }
                }
                // Skips the 8 header bytes and the 24 rows of data; the loop's own p++ supplies
                // the eighth header byte.
                p += 7 + 24 * w;
            }
        }
        return dots;
    }

    /**
     * One column x read from top to bottom as # for a dot and . for none, so a regex can check its
     * runs.
     */
    static String rows(boolean[][] dots, int x) {
        StringBuilder s = new StringBuilder();
        for (boolean[] row : dots) {
            s.append(row[x] ? '#' : '.');
        }
        return s.toString();
    }

    @Test
    public void aPhotoInGraphicOptionV5KeepsEveryRow() {
        // Graphic option v5 makes the page go out as ESC/P raster bands, which raster reads back.
        conf("mGraphic", "v5");
        rp.CON_PageStart(handle, true, 384, 120);
        rp.DRAW_PrintRectangle(handle, 40, 10, 200, 110);
        rp.DRAW_SetPhotoThreshold(handle, 128);
        assertEquals(1, rp.CON_PageEnd(handle, 0));
        // raster subtracts the vertical origin 2 and the horizontal origin 720 so that index 0 is
        // the page's first row and column.
        boolean[][] dots = raster(0, 2, 720, 384, 120);
        for (int y = 0; y < 120; y++) {
            // Column 100 must be inked on exactly rows 10 to 109, so no band row is dropped or
            // doubled.
            assertEquals("row " + y, y >= 10 && y < 110, dots[y][100]);
        }
        // The rectangle's right edge ends at x 199, and x 200 is blank.
        assertTrue(dots[50][199] && !dots[50][200]);
    }

    File pdf(String name, int height, int inkFrom) throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (PDDocument doc = new PDDocument()) {
            PDPage p = new PDPage(new PDRectangle(816, height));
            doc.addPage(p);
            try (PDPageContentStream content = new PDPageContentStream(doc, p)) {
                // A box from y 0 with height height - inkFrom inks rows inkFrom to the foot:
                // wide.pdf, 200 tall from 30, inks rows 30 to 199 between x 100 and 300.
                content.addRect(100, 0, 200, height - inkFrom);   // from row inkFrom to the bottom
                content.fill();
            }
            doc.save(pdf);
        }
        return pdf;
    }

    @Test
    public void aWidePdfInGraphicOptionV5GoesOutInBandsOfItsSlices() throws Exception {
        conf("mGraphic", "v5");
        rp.CON_PageStart(handle, true, 816, 48);
        assertEquals(1, rp.DRAW_PrintPDF(handle, pdf("wide.pdf", 200, 30).getPath(), null, 0, 0, 0));
        assertEquals(1, rp.CON_PageEnd(handle, 0));
        // the slices, tenths of the page, may each come a row short: up to 5 rows at the foot stay blank
        assertTrue(rows(raster(0, 0, 0, 816, 200), 200).matches("\\.{30}#{165,170}\\.{0,5}"));
        // fewer than 24 rows of ink on the next page, of the same size
        int from = printer.received().length;
        rp.CON_PageStart(handle, true, 816, 48);
        assertEquals(1, rp.DRAW_PrintPDF(handle, pdf("foot.pdf", 100, 90).getPath(), null, 0, 0, 0));
        assertEquals(1, rp.CON_PageEnd(handle, 0));
        // foot.pdf inks only rows 90 to 99, a 10-row strip, which is fewer rows than one band
        // holds.
        assertTrue(rows(raster(from, 0, 0, 816, 100), 200).matches("\\.{85,90}#{8,10}\\.{0,5}"));
        // and a blank one: only the form feed goes out
        from = printer.received().length;
        rp.CON_PageStart(handle, true, 816, 48);
        assertEquals(1, rp.DRAW_PrintPDF(handle, pdf("blank.pdf", 100, 100).getPath(), null, 0, 0, 0));
        assertEquals(1, rp.CON_PageEnd(handle, 0));
        // The blank page adds only these bytes, with no ESC . band at all.
        assertEquals("0C" + "1B400C", Utils.byteToHexStr(Arrays.copyOfRange(printer.received(), from, printer.received().length)));
    }

    @Test
    public void aGapOfManyBlankRowsInGraphicOptionV7IsFedInFull() {
        conf("mGraphic", "v7");
        rp.CON_PageStart(handle, true, 384, 312);
        rp.DRAW_PrintRectangle(handle, 0, 0, 50, 10);
        rp.DRAW_PrintRectangle(handle, 0, 290, 50, 300);
        assertEquals(1, rp.CON_PageEnd(handle, 0));
        byte[] b = printer.received();
        ArrayList<Integer> inked = new ArrayList<>();
        // row starts at -1, so the first inked line must follow a move of one to count as row 0,
        // as the check below expects.
        int row = -1;
        for (int p = 2; b[p] != 0x0C; ) {        // after ESC @: 0x15 n moves down n rows, 0x16 n brings n bytes
            if (b[p] == 0x15) {
                row += b[p + 1] & 0xFF;
                p += 2;
            } else {
                // Any byte other than 0x15 is read as a 0x16 line: its row is recorded and its n
                // data bytes skipped.
                inked.add(row);
                p += 2 + (b[p + 1] & 0xFF);
            }
        }
        // Two rectangles of 10 rows each, 0 to 9 and 290 to 299, give 20 inked lines; the 280
        // blank rows between need more than one move, as n is at most 255, and the moves must
        // still add up to land the next line on 290.
        assertEquals(20, inked.size());
        assertEquals(Arrays.asList(0, 9, 290, 299), Arrays.asList(inked.get(0), inked.get(9), inked.get(10), inked.get(19)));
    }

    /**
     * Polls up to 500 times at 10 ms for the received text to end with end, then returns it
     * whether or not it did; ISO 8859-1 maps each byte to one char.
     */
    String await(EscPosPrinter printer, String end) throws InterruptedException {
        for (int i = 0; i < 500 && !new String(printer.received(), StandardCharsets.ISO_8859_1).endsWith(end); i++) {
            Thread.sleep(10);
        }
        return new String(printer.received(), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void labelPagesGoOutInTheirPrintersLanguages() throws Exception {
        // A separate printer for the label pages, so their text is not mixed with the inherited
        // printer's bytes; one link serves every connection below.
        EscPosPrinter label = new EscPosPrinter();
        try (PrinterTcpLink link = new PrinterTcpLink(label)) {
            // The model name passed to CON_ConnectDevices picks the language the page goes out in:
            // RG-MLP80A gives CPCL here, and EPL and TSPL give their own.
            int cpcl = rp.CON_ConnectDevices("RG-MLP80A", link.address(), 2000);
            assertEquals(1, rp.CPCL_PageStart(cpcl, 576, 400, 0, 1));
            rp.CPCL_PreFeed(cpcl, 10);
            rp.CPCL_PostFeed(cpcl, 20);
            rp.CPCL_UnderLine(cpcl, 30);
            rp.CPCL_SetBold(cpcl, true);
            assertEquals(1, rp.CPCL_InverseText(cpcl, true));
            rp.CPCL_FontSpace(cpcl, 2);
            rp.CPCL_AlignType(cpcl, 1);
            assertEquals(1, rp.CPCL_PrintString(cpcl, 10, 20, 2, 1, 0, 4, "Hi", "gb2312"));
            assertEquals(1, rp.CPCL_Print1DBarcode(cpcl, 73, 10, 60, 1, 1, 50, 90, "123", "gb2312"));
            assertEquals(1, rp.CPCL_Print2DBarcode(cpcl, 75, 10, 120, 2, 0, 6, "qr", "gb2312"));
            assertEquals(1, rp.CPCL_Print2DBarcode(cpcl, 76, 10, 160, 2, 0, 4, "dm", "gb2312"));
            assertEquals(1, rp.CPCL_PrintLine(cpcl, 0, 200, 500, 200, 2));
            assertEquals(1, rp.CPCL_PrintRectangle(cpcl, 0, 0, 570, 390, 1));
            rp.LASCII_SetBold(cpcl, 0);
            assertEquals(1, rp.LASCII_InverseText(cpcl, 0));
            rp.LASCII_CtrlAlignType(cpcl, 2);
            assertEquals(1, rp.CON_PageEnd(cpcl, 0));
            // The settings made before the text go out in call order ahead of it, and CON_PageEnd
            // closes the page with FORM and PRINT.
            assertEquals("! 0 200 200 400 1\r\nPAGE-WIDTH 576\r\nPREFEED 10\r\nPOSTFEED 20\r\n! U1 SETLF 30\r\nSETBOLD 1\r\n"
                    + "INVERSE-LINE 0 0 0 0 1\r\nSETSP 2\r\nCENTER\r\nTEXT 4 33 10 20 Hi\r\nVBARCODE 128 1 1 50 10 60 123\r\n"
                    + "BARCODE QR 10 120 M 2 U 6\r\nMA,qr\r\nENDQR\r\n"
                    + "BARCODE DATAMATRIX 10 160 H 4\r\ndm\r\nENDDATAMATRIX\r\nLINE 0 200 500 200 2\r\nBOX 0 0 570 390 1\r\n"
                    + "SETBOLD 0\r\nINVERSE-LINE 0 0 0 0 0\r\nRIGHT\r\nFORM\r\nPRINT\r\n", await(label, "PRINT\r\n"));

            int epl = rp.CON_ConnectDevices("EPL", link.address(), 2000);
            assertEquals(1, rp.LCON_PageStart(epl, false, 576, 400, 0, 1));
            assertEquals(1, rp.EPL_PrintString(epl, 10, 20, 1, 1, 0, false, 3, "Hi", "gb2312"));
            assertEquals(1, rp.EPL_Print1DBarcode(epl, 73, 10, 60, 2, 2, 50, 0, true, "123", "gb2312"));
            assertEquals(1, rp.EPL_Print2DBarcode(epl, 75, 10, 120, 2, 0, 5, "qr", "gb2312"));
            assertEquals(1, rp.EPL_PrintLine(epl, 0, 100, 400, 4));
            rp.CON_PageEnd(epl, 0);
            // The received text already holds the CPCL page, so the EPL page is cut from its first
            // N line.
            String sent = await(label, "P1\r\n");
            assertEquals("N\r\nq576\r\nQ400,24\r\nA10,20,0,3,1,1,N,\"Hi\"\r\nB10,60,0,1,2,2,50,B,\"123\"\r\n"
                    + "b10,120,s5,\"qr\"\r\nLO0,100,400,4\r\nP1\r\n", sent.substring(sent.indexOf("N\r\nq")));

            regoPrinter_en en = new regoPrinter_en(RuntimeEnvironment.getApplication());
            // The en edition opens the TSPL page with CPCL_PageStart, and the page still comes out
            // in TSPL from SIZE on.
            int tspl = en.CON_ConnectDevices("TSPL", link.address(), 2000);
            assertEquals(1, en.CPCL_PageStart(tspl, 576, 400, 0, 1));
            assertEquals(1, en.TSPL_PrintString(tspl, 10, 20, 1, 1, 0, false, 9, "Hi", "gb2312"));
            assertEquals(1, en.TSPL_Print1DBarcode(tspl, 69, 10, 60, 2, 3, 50, 0, 1, "AB", "gb2312"));
            assertEquals(1, en.TSPL_Print2DBarcode(tspl, 75, 10, 120, 4, "qr", "gb2312"));
            assertEquals(1, en.TSPL_PrintLine(tspl, 0, 100, 400, 4));
            assertEquals(1, en.TSPL_PrintRectangle(tspl, 0, 0, 570, 390, 2));
            en.LASCII_PreFeed(tspl, 8);
            en.CON_PageEnd(tspl, 0);
            sent = await(label, "PRINT 1\r\n");
            assertEquals("SIZE 576 dot,400 dot\r\nCLS\r\nTEXT 10,20,\"TST24.BF2\",0,1,1,\"Hi\"\r\n"
                    + "BARCODE 10,60,\"39\",50,1,0,3,2,\"AB\"\r\nQRCODE 10,120,M,4,A,0,\"qr\"\r\nBAR 0,100,400,4\r\n"
                    + "BOX 0,0,570,390,2\r\nPREFEED 8\r\nPRINT 1\r\n", sent.substring(sent.indexOf("SIZE")));

            // regoPrinter_en's CPCL calls send the same fields under the plain command names
            int encpcl = en.CON_ConnectDevices("RG-MLP80A", link.address(), 2000);
            assertEquals(1, en.CPCL_PageStart(encpcl, 576, 400, 0, 1));
            assertEquals(1, en.CPCL_InverseText(encpcl, true));
            assertEquals(1, en.CPCL_AlignType(encpcl, 2));
            // Rotation 90 turns the command into TEXT90, with the other fields as for an unturned
            // string.
            assertEquals(1, en.CPCL_PrintString(encpcl, 10, 20, 2, 1, 90, 4, "Hi", "gb2312"));
            assertEquals(1, en.CPCL_Print1DBarcode(encpcl, 73, 10, 60, 1, 1, 50, 0, "123", "gb2312"));
            assertEquals(1, en.CPCL_Print2DBarcode(encpcl, 75, 10, 120, 2, 0, 6, "qr", "gb2312"));
            assertEquals(1, en.CPCL_Print2DBarcode(encpcl, 74, 10, 160, 3, 0, 2, "pdf", "gb2312"));
            assertEquals(1, en.CPCL_Print2DBarcode(encpcl, 76, 10, 220, 2, 0, 4, "dm", "gb2312"));
            en.CON_PageEnd(encpcl, 0);
            sent = await(label, "FORM\r\nPRINT\r\n");
            // 9 is the length of PRINT 1\r\n, so the cut starts right after the TSPL page's end.
            assertEquals("! 0 200 200 400 1\r\nPAGE-WIDTH 576\r\nINVERSE-LINE 0 0 0 0 1\r\nRIGHT\r\nTEXT90 4 33 10 20 Hi\r\n"
                    + "BARCODE 128 1 1 50 10 60 123\r\nBARCODE QR 10 120 M 2 U 6\r\nMA,qr\r\nENDQR\r\n"
                    + "BARCODE PDF-417 10 160 XD 2 YD 6 C 3 S 1\r\npdf\r\nENDPDF\r\n"
                    + "BARCODE DATAMATRIX 10 220 H 4\r\ndm\r\nENDDATAMATRIX\r\nFORM\r\nPRINT\r\n",
                    sent.substring(sent.indexOf("PRINT 1\r\n") + 9));
        }
    }

    @Test
    public void interleavedTwoOfFiveKeepsItsTypeOnLabelPrinters() throws Exception {
        EscPosPrinter label = new EscPosPrinter();
        try (PrinterTcpLink link = new PrinterTcpLink(label)) {
            regoPrinter_en en = new regoPrinter_en(RuntimeEnvironment.getApplication());
            // Type 70 must come out as I2OF5 in CPCL and in the same EPL B line through both
            // editions; each page is checked by its tail, since all go to one printer.
            String cpcl = "BARCODE I2OF5 1 1 50 10 60 1234\r\nFORM\r\nPRINT\r\n";
            String epl = "B10,60,0,2,2,2,50,B,\"1234\"\r\nP1\r\n";
            int h = rp.CON_ConnectDevices("RG-MLP80A", link.address(), 2000);
            rp.CPCL_PageStart(h, 576, 400, 0, 1);
            assertEquals(1, rp.CPCL_Print1DBarcode(h, 70, 10, 60, 1, 1, 50, 0, "1234", "gb2312"));
            rp.CON_PageEnd(h, 0);
            assertTrue(await(label, "PRINT\r\n").endsWith(cpcl));
            h = rp.CON_ConnectDevices("EPL", link.address(), 2000);
            rp.LCON_PageStart(h, false, 576, 400, 0, 1);
            assertEquals(1, rp.EPL_Print1DBarcode(h, 70, 10, 60, 2, 2, 50, 0, true, "1234", "gb2312"));
            rp.CON_PageEnd(h, 0);
            assertTrue(await(label, "P1\r\n").endsWith(epl));
            h = en.CON_ConnectDevices("RG-MLP80A", link.address(), 2000);
            en.CPCL_PageStart(h, 576, 400, 0, 1);
            assertEquals(1, en.CPCL_Print1DBarcode(h, 70, 10, 60, 1, 1, 50, 0, "1234", "gb2312"));
            en.CON_PageEnd(h, 0);
            assertTrue(await(label, "PRINT\r\n").endsWith(cpcl));
            h = en.CON_ConnectDevices("EPL", link.address(), 2000);
            // en opens the EPL page with CPCL_PageStart too, as it does for TSPL.
            en.CPCL_PageStart(h, 576, 400, 0, 1);
            assertEquals(1, en.EPL_Print1DBarcode(h, 70, 10, 60, 2, 2, 50, 0, true, "1234", "gb2312"));
            en.CON_PageEnd(h, 0);
            assertTrue(await(label, "P1\r\n").endsWith(epl));
        }
    }
}
