package com.priberix.stubs.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for a receipt printer (RG-P80A, RG-MTP58B, network printers): a plain ESC/POS device,
 * with no transport of its own. A link gives it the stream its replies go to ({@link #attach}) and
 * hands it every byte the host sends ({@link #write}); the replies to one write go out in one
 * write. ShadowPrinterBluetoothDevice is the Bluetooth link under Robolectric; a TCP link passes a
 * socket's streams the same way.
 *
 * It keeps every byte it was sent, prints text lines (GB2312, the printer's default code page),
 * answers DLE EOT 1 to 4 as soon as they arrive, even offline (0x12 with the ESC/POS status bits of
 * its paper, cover and feed button), and answers GS ( H process id (fn 48) with
 * 37 22 d1 d2 d3 d4 00 once everything sent before it has been printed. While offline (paper out,
 * cover open, feed button held) it holds what it is sent and prints it when it is back online.
 */
public class EscPosPrinter {
    private static final Charset GB2312 = Charset.forName("GB2312");
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();
    private final List<String> printed = new ArrayList<>();
    private final ByteArrayOutputStream answers = new ByteArrayOutputStream();
    private byte[] held = new byte[0];
    private int realtime;       // bytes of a DLE EOT seen so far at the end of the input
    private OutputStream replies;
    private int links;
    private boolean paperOut, coverOpen, feedButton;

    /** A host link opens: replies go to this stream from now on. */
    public synchronized void attach(OutputStream replies) {
        this.replies = replies;
        links++;
    }

    /** How many times a host has opened a link to this printer. */
    public synchronized int links() {
        return links;
    }

    /** Takes bytes from the host, answers what asks for an answer and prints what it can. */
    public synchronized void write(byte[] b, int off, int len) throws IOException {
        received.write(b, off, len);
        for (int i = off; i < off + len; i++) {
            int c = b[i] & 0xFF;
            if (realtime == 2) {
                reply(status(c));
                realtime = 0;
            } else {
                realtime = realtime == 1 && c == 0x04 ? 2 : c == 0x10 ? 1 : 0;
            }
        }
        held = Arrays.copyOf(held, held.length + len);
        System.arraycopy(b, off, held, held.length - len, len);
        run();
    }

    /** Every byte the host has sent, in order. */
    public synchronized byte[] received() {
        return received.toByteArray();
    }

    /** The lines printed so far; a barcode prints as "[barcode] data". */
    public synchronized List<String> printedLines() {
        return new ArrayList<>(printed);
    }

    public synchronized void setPaperOut(boolean out) throws IOException {
        paperOut = out;
        run();
    }

    public synchronized void setCoverOpen(boolean open) throws IOException {
        coverOpen = open;
        run();
    }

    public synchronized void setFeedButton(boolean pressed) throws IOException {
        feedButton = pressed;
        run();
    }

    private boolean offline() {
        return paperOut || coverOpen || feedButton;
    }

    /** DLE EOT n: 1 printer, 2 offline cause, 3 error cause, 4 roll paper sensor. */
    private int status(int n) {
        switch (n) {
            case 1: return 0x12 | (offline() ? 0x08 : 0) | (feedButton ? 0x40 : 0);
            case 2: return 0x12 | (coverOpen ? 0x04 : 0) | (feedButton ? 0x08 : 0) | (paperOut ? 0x20 : 0);
            case 4: return 0x12 | (paperOut ? 0x60 : 0);
            default: return 0x12;
        }
    }

    private void reply(int... bytes) {
        for (int x : bytes) {
            answers.write(x);
        }
    }

    /** Works through the held bytes while online, one whole command at a time, then answers. */
    private void run() throws IOException {
        int p = 0;
        while (!offline() && p < held.length) {
            int n = length(held, p);
            if (p + n > held.length) {
                break;
            }
            execute(held, p, n);
            p += n;
        }
        held = Arrays.copyOfRange(held, p, held.length);
        if (replies != null && answers.size() > 0) {
            replies.write(answers.toByteArray());
            replies.flush();
        }
        answers.reset();
    }

    private static int u(byte[] b, int i) {
        return i < b.length ? b[i] & 0xFF : 0;
    }

    /** The length of the command at p; more than is left while its length bytes are still due. */
    private static int length(byte[] b, int p) {
        int c = u(b, p), x = u(b, p + 1), rest = b.length - p;
        if (c == 0x10) {
            return rest < 2 ? 2 : x == 0x04 || x == 0x05 ? 3 : 1;
        }
        if (c == 0x1B) {
            if ("adE-M!J3GTV{Rt)".indexOf(x) >= 0) return 3;
            if (x == '$' || x == '\\') return 4;
            if (x == 'p') return 5;
            if (x == 'W') return 10;
            if (x == 'D') return zeroEnded(b, p, p + 2);
            if (x == '*') return rest < 5 ? rest + 1 : 5 + (u(b, p + 3) + 256 * u(b, p + 4)) * (u(b, p + 2) < 2 ? 1 : 3);
            if (x == 'Z') return rest < 7 ? rest + 1 : 7 + u(b, p + 5) + 256 * u(b, p + 6);
            return 2;
        }
        if (c == 0x1D) {
            if ("!BHhwfZrIa/\u0084".indexOf(x) >= 0) return 3;
            if (x == 0x1A) return 10;
            if (x == 'V') return u(b, p + 2) >= 65 ? 4 : 3;
            if (x == 'L' || x == 'W' || x == '$' || x == '\\' || x == 'P') return 4;
            if (x == '(') return rest < 5 ? rest + 1 : 5 + u(b, p + 3) + 256 * u(b, p + 4);
            if (x == 'k') return u(b, p + 2) <= 6 ? zeroEnded(b, p, p + 3) : rest < 4 ? rest + 1 : 4 + u(b, p + 3);
            if (x == 'v') return rest < 8 ? rest + 1 : 8 + (u(b, p + 4) + 256 * u(b, p + 5)) * (u(b, p + 6) + 256 * u(b, p + 7));
            return 2;
        }
        if (c == 0x1C) {
            return x == 'p' ? 4 : x == '!' ? 3 : 2;
        }
        return 1;
    }

    /** A command at p whose data, from index from, ends with a NUL. */
    private static int zeroEnded(byte[] b, int p, int from) {
        for (int i = from; i < b.length; i++) {
            if (b[i] == 0) {
                return i - p + 1;
            }
        }
        return b.length - p + 1;
    }

    private void execute(byte[] b, int p, int n) {
        int c = u(b, p), x = u(b, p + 1);
        if (n == 1 && c >= 0x20 || c == 0x09) {
            line.write(c);
        } else if (c == 0x0A) {
            printLine();
        } else if (c == 0x1B && x == '@') {
            line.reset();
        } else if (c == 0x1B && x == 'd') {
            if (line.size() > 0) {
                printLine();
            }
            for (int i = 0; i < u(b, p + 2); i++) {
                printed.add("");
            }
        } else if (c == 0x1B && x == 'Z' || c == 0x1D && x == 'k') {
            int from = c == 0x1B ? p + 7 : u(b, p + 2) <= 6 ? p + 3 : p + 4;
            int end = c == 0x1D && u(b, p + 2) <= 6 ? p + n - 1 : p + n;
            if (line.size() > 0) {
                printLine();
            }
            printed.add("[barcode] " + new String(b, from, end - from, GB2312));
        } else if (c == 0x1D && x == '(' && u(b, p + 2) == 'H' && n == 11 && u(b, p + 5) == 48) {
            reply(0x37, 0x22, u(b, p + 7), u(b, p + 8), u(b, p + 9), u(b, p + 10), 0);
        }
    }

    private void printLine() {
        printed.add(new String(line.toByteArray(), GB2312));
        line.reset();
    }
}
