package com.priberix.stubs.printer;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the serial cable to a receipt printer: a pseudo-terminal (opened by libptylink,
 * stubs/test/native/ptylink.c) whose master side is the EscPosPrinter; the host opens the slave,
 * {@link #path}, as its serial port. What the host writes goes to the printer, the printer's
 * replies come back to the host.
 */
public class PrinterSerialLink {
    static {
        System.loadLibrary("ptylink");
    }

    private static native String open(FileDescriptor master);

    /** The serial device the host opens, such as /dev/pts/3. */
    public final String path;

    public PrinterSerialLink(EscPosPrinter printer) throws IOException {
        FileDescriptor master = new FileDescriptor();
        path = open(master);
        if (path == null) {
            throw new IOException("no pseudo-terminal");
        }
        printer.attach(new FileOutputStream(master));
        FileInputStream in = new FileInputStream(master);
        Thread link = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    printer.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // hung up
            }
        }, "printer-serial-link");
        link.setDaemon(true);
        link.start();
    }
}
