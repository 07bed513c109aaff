package com.priberix.stubs.printer;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the USB link to a receipt printer, under Robolectric: a shadow of
 * UsbDeviceConnection whose bulk transfers reach the EscPosPrinter plugged in under the device's
 * name ({@link #plug}). Each connection is a new link: OUT transfers go to the printer, IN
 * transfers take its replies, waiting up to their timeout and giving -1 when none came; once the
 * connection is closed, transfers give -1. Use it with
 * {@code @Config(shadows = ShadowPrinterUsbConnection.class)}.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowPrinterUsbConnection extends ShadowUsbDeviceConnection {
    private static final Map<String, EscPosPrinter> PRINTERS = new HashMap<>();

    @RealObject
    private UsbDeviceConnection connection;
    private final LinkedBlockingQueue<Byte> replies = new LinkedBlockingQueue<>();
    private EscPosPrinter printer;
    private volatile boolean closed;

    /** Connections to the device with this name lead to printer. */
    public static void plug(String deviceName, EscPosPrinter printer) {
        synchronized (PRINTERS) {
            PRINTERS.put(deviceName, printer);
        }
    }

    private synchronized EscPosPrinter printer() {
        if (printer == null) {
            UsbDevice device = ReflectionHelpers.getField(connection, "mDevice");
            synchronized (PRINTERS) {
                printer = PRINTERS.get(device.getDeviceName());
            }
            if (printer != null) {
                printer.attach(new OutputStream() {
                    @Override
                    public void write(int b) {
                        replies.add((byte) b);
                    }
                });
            }
        }
        return printer;
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        EscPosPrinter printer = printer();
        if (closed) {
            return -1;
        }
        if (printer == null) {
            return super.bulkTransfer(endpoint, buffer, offset, length, timeout);
        }
        try {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                printer.write(buffer, offset, length);
                return length;
            }
            Byte b = replies.poll(timeout, TimeUnit.MILLISECONDS);
            int n = 0;
            while (b != null && n < length) {
                buffer[offset + n++] = b;
                b = n < length ? replies.poll() : null;
            }
            return n > 0 ? n : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected void close() {
        closed = true;
    }
}
