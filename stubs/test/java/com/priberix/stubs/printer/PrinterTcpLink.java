package com.priberix.stubs.printer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the network link to a receipt printer (the printer's TCP port, for EthernetPort):
 * listens on 127.0.0.1 on a free port; each connection is a new link, whose bytes go to the
 * EscPosPrinter and which carries its replies back.
 */
public class PrinterTcpLink implements Closeable {
    private final ServerSocket server;

    public PrinterTcpLink(EscPosPrinter printer) throws IOException {
        server = new ServerSocket(0, 4, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    printer.attach(socket.getOutputStream());
                    Thread link = new Thread(() -> pass(socket, printer), "printer-tcp-link");
                    link.setDaemon(true);
                    link.start();
                }
            } catch (IOException e) {
                // closed
            }
        }, "printer-tcp-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** The address to connect to, "127.0.0.1:port". */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    private static void pass(Socket socket, EscPosPrinter printer) {
        byte[] buffer = new byte[4096];
        try (Socket s = socket; InputStream in = s.getInputStream()) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                printer.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // the host went away
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
