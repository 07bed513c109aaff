/*
 * Drives the inherited rp connection and its handle through ESC/POS text, control and barcode
 * calls, and checks the exact bytes the test printer received, read back as one hex string that
 * only grows during a test. Calls made between CON_PageStart and CON_PageEnd are held and reach
 * the printer at CON_PageEnd, while status queries go over a TCP link to the printer or to a bare
 * socket peer. A second edition, regoPrinter_en, is connected beside rp in several tests to show
 * where its return codes and bytes match rp's and where they differ.
 */
package rego.printlib.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priberix.stubs.printer.PrinterTcpLink;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import rego.printlib.printcontentorganizer.ascii.PrintTextCmds;
import rego.printlib.printdeviceorganizer.command.PrintModules;
import rego.printlib.printutil.Utils;

/** Text, control and barcode commands and the status queries, on the Bluetooth printer stand-in. */
public class PrinterCommandsTest extends BluetoothPrinterTest {

    /**
     * Hex of every byte the printer has got since the test began; it is not cleared within a test,
     * so later checks compare a tail with endsWith or substring.
     */
    String received() {
        return Utils.byteToHexStr(printer.received());
    }

    @Test
    public void textAndControlCommandsGoOutAsTheTemplatesSayWhenThePageEnds() {
        assertEquals(3, rp.CON_SetBuzzer(handle, true));   // sent at once
        assertEquals(1, rp.CON_PageStart(handle, false, 576, 0));
        rp.CON_SetSpeed(handle, 5);
        rp.CON_SetDensity(handle, 3);
        rp.CON_SetPrintDirection(handle, 0);
        rp.ASCII_CtrlReset(handle);
        rp.ASCII_CtrlAlignType(handle, 1);
        rp.ASCII_SetBold(handle, true);
        rp.ASCII_CtrlSetFont(handle, 0, 1, 1);
        rp.ASCII_CtrlSetLineSpace(handle, 30);
        assertEquals(1, rp.ASCII_PrintString(handle, 1, 2, 1, 0, 0, "Total", "gb2312"));
        assertEquals(1, rp.ASCII_CtrlPrintCRLF(handle, 1));
        rp.ASCII_PrintString(handle, "好\n", "gb2312");
        rp.ASCII_CtrlOppositeColor(handle, true);
        rp.ASCII_CtrlPrintPosition(handle, 300, 512);
        rp.ASCII_FloatPosition(handle, 40, 0);
        rp.ASCII2_AbsolutePosition(handle, 10, 20);
        rp.ASCII2_RelativePosition(handle, 10, 20);
        rp.ASCII_PrintTabString(handle, new byte[]{8, 16}, new ArrayList<>(Arrays.asList("A", "B", "C")), "gb2312");
        rp.ASCII_CtrlFeedLines(handle, 2);
        rp.ASCII_PrintFlashPic(handle, 1);
        rp.ASCII_CtrlBlackMark(handle);
        rp.ASCII_CtrlCashDraw(handle);
        assertEquals(1, rp.ASCII_CtrlCutPaper(handle, 66, 0));
        // Before CON_PageEnd only the buzzer command has arrived, so the calls after CON_PageStart
        // are still held in the page buffer.
        assertEquals("1B2901", received());
        assertEquals(1, rp.CON_PageEnd(handle, 0));

        // The buzzer bytes that already went out come first, then the buffered page in call order;
        // one-byte arguments appear as is, line space 30 as 1E and feed 2 as 02, and two-byte
        // values go low byte first, so position 300 becomes 2C01 and 512 becomes 0002.
        assertEquals("1B2901" + "1B40" + "1D284B02003205" + "1D284B02003103" + "1B5400" + "1B40" + "1B6101" + "1B4701"
                + "1B4D001D2111" + "1B331E" + "1B2D001D21121B4501546F74616C" + "0D0A" + "BAC30A" + "1D4201"
                + "1D4C2C011D570002" + "1B2440011D240000" + "1B240A001D241400" + "1B5C0A001D5C1400"
                + "1B44081000" + "1B2D001D21001B450041" + "0942" + "0943" + "1B6402" + "1C700101" + "1D0C"
                + "1B70004646" + "1D564200", received());
        // The printer's decoded text lines; the tab string comes back as its three items joined by
        // tabs, followed by two empty lines.
        assertEquals(Arrays.asList("Total", "好", "A\tB\tC", "", ""), printer.printedLines());
    }

    @Test
    public void barcodesByPrinterCommand() {
        rp.CON_PageStart(handle, false, 576, 0);
        // Type 73 data gets a code set prefix: mixed text gets {B and stays as written, while the
        // all-digit 123456 gets {C and is packed in pairs, 12, 34 and 56 becoming 0C, 22 and 38;
        // the length byte counts prefix and data, 8 = 2 + 6 and 5 = 2 + 3.
        assertEquals(1, rp.ASCII_Print1DBarcode(handle, 73, 2, 3, 2, "No.123"));
        assertEquals(1, rp.ASCII_Print1DBarcode(handle, 73, 2, 3, 2, "123456"));
        assertEquals(1, rp.ASCII_Print1DBarcode(handle, 67, 2, 3, 0, "690123456789"));
        assertEquals(1, rp.ASCII_Print2DBarcode(handle, 75, "https://shop", 3, 77, 4));
        assertEquals(1, rp.ASCII_Print2DBarcode(handle, 74, "pdf417", 2, 1, 3));
        assertEquals(1, rp.ASCII_Print2DBarcode(handle, 76, "matrix", 20, 0, 4));
        rp.CON_PageEnd(handle, 0);
        assertEquals("1B40" + "1D48021D68031D77021D6B4908" + "7B424E6F2E313233" + "1D48021D68031D77021D6B4905" + "7B430C2238"
                + "1D48001D68031D77021D6B430C" + "363930313233343536373839" + "1D5A021B5A034D040C00" + "68747470733A2F2F73686F70"
                + "1D5A001B5A0201030600" + "706466343137" + "1D5A011B5A1400040600" + "6D6174726978", received());
        assertEquals(Arrays.asList("[barcode] {BNo.123", "[barcode] {C\f\"8", "[barcode] 690123456789",
                "[barcode] https://shop", "[barcode] pdf417", "[barcode] matrix"), printer.printedLines());
    }

    @Test
    public void bytesAfterTheLastBracketStayInPlace() {
        // The single value 8 fills the bracketed slot as the two hex digits 08, and the 0a after
        // the bracket is copied through unchanged.
        assertEquals("1b21080a", new PrintTextCmds().ParserXMLCmds("1b21[0,255]0a", new Integer[]{8}));
    }

    @Test
    public void aQuotedTemplateTakesAnEmptyList() throws Exception {
        // With no fields to fill, the labelend template of this model comes back as its fixed
        // text, decoded here from its gb2312 bytes.
        assertEquals("FORM\r\nPRINT\r\n", new String(new PrintTextCmds().GetCommandBuffer("RG-MLP80A", "labelend",
                new ArrayList<>(), null), "gb2312"));
    }

    @Test
    public void theSecondDrawerAndPositionedBarcodesGoOutAsAsked() {
        // The second edition connects to the same MAC, so its bytes land in the same printer after
        // rp's.
        regoPrinter_en en = new regoPrinter_en(RuntimeEnvironment.getApplication());
        int h = en.CON_ConnectDevices("RG-P80A", MAC, 0);
        rp.CON_PageStart(handle, false, 576, 0);
        // Drawer 1 with the times 50 and 60 goes out as 1B7001 followed by 32 and 3C, their hex
        // values, and the barcode height 80 shows up as 1D6850.
        assertEquals(1, rp.ASCII_CtrlCashDraw(handle, 1, 50, 60));
        assertEquals(1, rp.ASCII_Print1DBarcode(handle, 67, 0, 80, 2, 3, "690123456789"));
        rp.CON_PageEnd(handle, 0);
        String drawerAndEan13 = "1B7001323C" + "1D48001D68501D77031D6B430C" + "363930313233343536373839";
        assertEquals("1B40" + drawerAndEan13, received());
        en.CON_PageStart(h, false, 576, 0);
        en.ASCII_CtrlCashDraw(h, 1, 50, 60);
        en.ASCII_Print1DBarcode(h, 67, 0, 80, 2, 3, "690123456789");
        en.ASCII_Print2DBarcode(h, 75, "好", 3, 77, 4);   // two bytes in gb2312
        en.CON_PageEnd(h, 0);
        // The en page follows rp's in the same stream, so only the tail is checked; its 2D length
        // 0200 counts the two bytes of the encoded character.
        assertTrue(received().endsWith("1B40" + drawerAndEan13 + "1D5A021B5A034D040200" + "BAC3"));
    }

    @Test
    public void theEnglishEditionAnswersZeroForAnUnknownHandle() {
        // This regoPrinter_en has made no connection, so rp's handle means nothing to it and each
        // label-language call answers 0.
        regoPrinter_en en = new regoPrinter_en(RuntimeEnvironment.getApplication());
        assertEquals(0, en.CPCL_PrintString(handle, 0, 0, 1, 1, 0, 4, "x", "gb2312"));
        assertEquals(0, en.CPCL_Print1DBarcode(handle, 73, 0, 0, 1, 1, 50, 0, "1", "gb2312"));
        assertEquals(0, en.CPCL_Print2DBarcode(handle, 75, 0, 0, 2, 0, 6, "qr", "gb2312"));
        assertEquals(0, en.CPCL_PrintLine(handle, 0, 0, 9, 9, 1));
        assertEquals(0, en.ASCII2_PrintLine(handle, 0, 0, 9, 9, 1));
        assertEquals(0, en.EPL_PrintString(handle, 0, 0, 1, 1, 0, false, 3, "x", "gb2312"));
        assertEquals(0, en.EPL_Print1DBarcode(handle, 73, 0, 0, 2, 2, 50, 0, true, "1", "gb2312"));
        assertEquals(0, en.EPL_Print2DBarcode(handle, 75, 0, 0, 2, 0, 5, "qr", "gb2312"));
        assertEquals(0, en.EPL_PrintLine(handle, 0, 0, 9, 4));
        assertEquals(0, en.TSPL_PrintString(handle, 0, 0, 1, 1, 0, false, 9, "x", "gb2312"));
        assertEquals(0, en.TSPL_Print1DBarcode(handle, 69, 0, 0, 2, 3, 50, 0, 1, "A", "gb2312"));
        assertEquals(0, en.TSPL_Print2DBarcode(handle, 75, 0, 0, 4, "qr", "gb2312"));
        assertEquals(0, en.TSPL_PrintLine(handle, 0, 0, 9, 4));
    }

    @Test
    public void statusQueriesOverTheNetwork() throws Exception {
        // The printer is reached over TCP through the link under the general model name;
        // try-with-resources closes the link when the test ends.
        try (PrinterTcpLink link = new PrinterTcpLink(printer)) {
            int h = rp.CON_ConnectDevices("general", link.address(), 2000);
            assertEquals(0, rp.CON_QueryStatus(h));
            // DLE EOT 1 to 4 get four answers; a read of two leaves the others for the next read
            byte[] status = Utils.stringToHex("100401100402100403100404");
            assertEquals("\u0012\u0012", rp.ASCII_QueryPrinter(h, status, 2));
            // Opening the cover turns the status from 0 to 5, and it is closed again so the
            // print-id queries below see a ready printer.
            printer.setCoverOpen(true);
            assertEquals(5, rp.CON_QueryStatus(h));
            printer.setCoverOpen(false);

            // print id: random ids, awaited again without sending; then ids of the caller's
            assertEquals(2, rp.CON_QueryPrintStatus(h, 5000, false));
            assertEquals(1, rp.CON_QueryPrintStatus(h, 1000, true));
            // The four ids 65 to 68 go out as the bytes 41 to 44 at the end of the query, as the
            // endsWith check shows.
            assertEquals(2, rp.CON_QueryPrintStatus(h, 65, 66, 67, 68));
            assertTrue(received().endsWith("1D28480600303041424344"));
            regoPrinter_en en = new regoPrinter_en(RuntimeEnvironment.getApplication());
            // The en edition, on its own connection to the same link, gets the answer 2 as rp
            // does.
            assertEquals(2, en.CON_QueryPrintStatus(en.CON_ConnectDevices("general", link.address(), 2000), 100));

            // the printer answers none of the vendor queries: a short reply
            int before = printer.received().length;
            assertEquals(1, rp.CON_QueryStatus2(h, 2));
            // The expected tail is 23 bytes, 10 + 3 + 10, so the loop waits up to 500 sleeps of 10
            // ms for all of them to arrive.
            for (int i = 0; i < 500 && printer.received().length < before + 23; i++) {
                Thread.sleep(10);   // the last query is written on the way out
            }
            // before counts bytes and each byte is two hex characters, hence the cut at before *
            // 2.
            assertEquals("1D1A1B1C1D4D4F444500" + "1D8402" + "1D1A1B1C1D4D4F444502",
                    received().substring(before * 2));
        }
    }

    @Test
    public void unknownHandlesSendNothingAndAShortStatusReplyIsAFault() throws Exception {
        // No connection in this test answers to handle + 1, so each call below takes its
        // unknown-handle path.
        int unknown = handle + 1;
        regoPrinter_en en = new regoPrinter_en(RuntimeEnvironment.getApplication());
        // The two editions differ on the same unknown handle: rp answers -1 and en answers 4.
        assertEquals(-1, rp.CON_QueryStatus(unknown));
        assertEquals(4, en.CON_QueryStatus(unknown));
        assertEquals(4, rp.CON_QueryStatus2(unknown, 2));
        assertEquals(0, rp.CON_QueryPrintStatus(unknown, 1000, false));
        assertEquals(-1, rp.CON_QueryStatusTest(unknown, new byte[]{16, 4, 1}, new byte[1], 100));
        assertEquals("", rp.ASCII_QueryPrinter(unknown, new byte[]{16, 4, 1}, 1));
        assertEquals(0, rp.CON_PageStart(unknown, false, 576, 0));
        assertEquals(0, rp.ASCII_PrintString(unknown, "x", "gb2312"));
        assertEquals(0, rp.CPCL_PrintLine(unknown, 0, 0, 10, 10, 1));
        assertEquals(0, rp.DRAW_PrintLine(unknown, 0, 0, 10, 10));
        assertEquals(0, rp.CON_PageEnd(unknown, 0));
        assertEquals(0, rp.CON_CloseDevices(unknown));
        // Not one byte reached the printer from any of the calls above.
        assertEquals(0, printer.received().length);

        // a printer that answers the four status queries with one byte
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The peer takes the queries in one read of up to 64 bytes, answers with a single
            // byte, then waits on a further read so the connection stays open while rp reads.
            Thread peer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.getInputStream().read(new byte[64]);
                    s.getOutputStream().write(0x12);
                    s.getInputStream().read();
                } catch (IOException e) {
                    // done
                }
            });
            // As a daemon thread the peer cannot keep the JVM alive if it is still waiting when
            // the test finishes.
            peer.setDaemon(true);
            peer.start();
            int h = rp.CON_ConnectDevices("general", "127.0.0.1:" + server.getLocalPort(), 2000);
            // One byte where four answers are expected gives 1, the status this call returns for a
            // short reply.
            assertEquals(1, rp.CON_QueryStatus(h));
        }
    }

    @Test
    public void aReplyInTwoPartsIsReceivedWhole() throws Exception {
        printer.setCoverOpen(true);
        // The printer answers the first query at once; the second answer only comes when this
        // thread writes another query into the printer 300 ms later, inside the 1000 timeout, so
        // the call must keep reading until its two-byte buffer is full.
        Thread later = new Thread(() -> {
            try {
                Thread.sleep(300);
                printer.write(new byte[]{0x10, 0x04, 0x02}, 0, 3);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        later.start();
        byte[] reply = new byte[2];
        assertEquals(2, rp.CON_QueryStatusTest(handle, new byte[]{0x10, 0x04, 0x01}, reply, 1000));
        // Both bytes land in order: the first from the immediate answer, the second from the late
        // one.
        assertArrayEquals(new byte[]{0x1A, 0x16}, reply);
        later.join();
    }

    @Test
    public void aPrintIdIsFoundAfterMoreThanFourteenBytes() {
        // sixteen status queries, of which one answer is read
        assertEquals("\u0012", rp.ASCII_QueryPrinter(handle, Utils.stringToHex("100401".repeat(16)), 1));
        // Fifteen unread one-byte answers are still waiting ahead of the id reply, and the
        // print-status call finds its id past them.
        assertEquals(2, rp.CON_QueryPrintStatus(handle, 5000, false));
    }

    @Test
    public void aPageEndWithoutAPortSendsNothing() {
        // A PrintModules built straight from the model name has no port, so setPageEnd with
        // TM_NONE gives 0 even though setPageStart succeeded.
        PrintModules pm = new PrintModules("RG-P80A");
        assertEquals(1, pm.setPageStart(false, 576, 0, 0, 1));
        assertEquals(0, pm.setPageEnd(preDefiniation.TransferMode.TM_NONE));
    }
}
