/*
 * Checks PageModulesDTV2's page transfer over FramedPort, a port that records every written byte
 * and answers each read with the next queued reply frame. SendPage is given its replies in order:
 * ready, then page done. The tests check the written frame layout, replies split across reads, a
 * refused write, and FileStructer's round trip of a long reply. A last test gives
 * PageModulesDTV1's status query a reply that is too short.
 */
package rego.printlib.printcontentorganizer.pageprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;

import rego.printlib.printcontentorganizer.pageprint.PageModulesDTV2.FileStructer;
import rego.printlib.printdeviceorganizer.interacion.PortObjects;

/** The RG-DT2 page transfer: framed commands, and the printer's framed replies; the DT V1 status query. */
@RunWith(RobolectricTestRunner.class)
public class PageModulesDTV2Test {
    /** Keeps what is written; each read takes the next reply, as much of it as the read asks for. */
    static class FramedPort extends PortObjects {
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        /**
         * Each read removes one whole reply; bytes past the requested length are dropped, not kept
         * for the next read.
         */
        final ArrayDeque<byte[]> replies = new ArrayDeque<>();

        @Override public boolean IsConnected() { return true; }
        @Override public int OpenPort(String port) { return 1; }
        @Override public int ClosePort() { return 1; }

        @Override
        public int WriteToPort(byte[] b, int start, int length) {
            written.write(b, start, length);
            return length;
        }

        @Override
        public int ReadFromPort(byte[] b, int length) {
            byte[] reply = replies.poll();
            // An empty queue reads 0 bytes.
            int n = reply == null ? 0 : Math.min(length, reply.length);
            if (n > 0) {
                System.arraycopy(reply, 0, b, 0, n);
            }
            return n;
        }

        @Override
        public int ReadFromPort(byte[] b) {
            return ReadFromPort(b, b.length);
        }
    }

    /**
     * A 17-byte frame: a 16-byte header with command 1, then the one status byte.
     */
    static byte[] reply(int status) {
        return FileStructer.GetCommand((byte) 1, 1, 0, new byte[]{(byte) status});
    }

    @Test
    public void aPageGoesOutFramedAndTheRepliesAreRead() throws Exception {
        FramedPort port = new FramedPort();
        port.replies.add(reply(0));   // ready
        port.replies.add(reply(3));   // page done
        byte[] page = {0x1B, 0x40, 'o', 'k', 0x0A};
        // SendPage returns the page's 5 bytes.
        assertEquals(5, new PageModulesDTV2(port, new ArrayList<>(Arrays.asList(page))).SendPage(0));
        byte[] sent = port.written.toByteArray();
        // the prepare frame (header and 11 bytes: size, then the time), the data header, the page
        assertEquals(16 + 11 + 16 + 5, sent.length);
        // Byte 8 of a header holds the command: 1 for the prepare frame, and 0x20 for the data
        // header that starts at byte 27.
        assertEquals(1, sent[8]);
        // The prepare payload starts at byte 16 with the page size, 5.
        assertEquals(5, sent[16]);
        assertEquals(0x20, sent[27 + 8]);
        assertArrayEquals(page, Arrays.copyOfRange(sent, 16 + 11 + 16, sent.length));

        // a reply's length takes all three of its bytes
        byte[] payload = new byte[300];
        Arrays.fill(payload, (byte) 7);
        // 300 is 0x012C, more than one byte, so the parser must join the length bytes to give all
        // 300 back.
        byte[] frame = FileStructer.GetCommand((byte) 5, payload.length, 0, payload);
        assertArrayEquals(payload, FileStructer.ParserReply(frame, frame.length));
    }

    @Test
    public void aReplyInPiecesIsReadWholeAndAFailedSendIsAFailure() {
        FramedPort port = new FramedPort();
        byte[] ready = reply(0), done = reply(3);
        // Each 17-byte reply arrives in two reads, 10 then 7 bytes and 16 then 1, and SendPage
        // still returns the page size.
        port.replies.addAll(Arrays.asList(Arrays.copyOf(ready, 10), Arrays.copyOfRange(ready, 10, 17),
                Arrays.copyOf(done, 16), Arrays.copyOfRange(done, 16, 17)));
        byte[] page = {'o', 'k'};
        assertEquals(2, new PageModulesDTV2(port, new ArrayList<>(Arrays.asList(page))).SendPage(0));

        FramedPort refusing = new FramedPort() {
            @Override
            public int WriteToPort(byte[] b, int start, int length) {
                // Refuses only the 16-byte data header, which has command 0x20, and SendPage then
                // returns 0.
                return length == 16 && b[8] == 0x20 ? 0 : super.WriteToPort(b, start, length);
            }
        };
        refusing.replies.add(reply(0));
        assertEquals(0, new PageModulesDTV2(refusing, new ArrayList<>(Arrays.asList(page))).SendPage(0));
    }

    @Test
    public void aDtV1StatusWithAShortReplyIsAFault() {
        FramedPort port = new FramedPort();
        // Three bytes, shorter than a 17-byte frame; GetPrinterStatus answers 2.
        port.replies.add(new byte[]{0x0f, 0x01, 0x00});
        assertEquals(2, new PageModulesDTV1(port, new ArrayList<>()).GetPrinterStatus());
    }
}
