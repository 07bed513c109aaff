package com.priberix.stubs.printer;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth link to a receipt printer, under Robolectric: a shadow of
 * BluetoothDevice whose RFCOMM sockets lead to the EscPosPrinter paired at the device's address.
 * Each socket is a new link: what the host writes to it goes to the printer, the printer's replies
 * come out of its input stream (ShadowBluetoothSocket's streams). Use it with
 * {@code @Config(shadows = ShadowPrinterBluetoothDevice.class)}.
 */
@Implements(BluetoothDevice.class)
public class ShadowPrinterBluetoothDevice extends ShadowBluetoothDevice {
    private static final Map<String, EscPosPrinter> PRINTERS = new HashMap<>();

    @RealObject
    private BluetoothDevice device;

    /**
     * Turns the default adapter on and pairs a device with this name and address with it; the
     * device's sockets reach printer.
     */
    public static void pair(String name, String address, EscPosPrinter printer) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        synchronized (PRINTERS) {
            PRINTERS.put(address, printer);
        }
    }

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        EscPosPrinter printer;
        synchronized (PRINTERS) {
            printer = PRINTERS.get(device.getAddress());
        }
        if (printer == null) {
            return super.createRfcommSocketToServiceRecord(uuid);
        }
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        printer.attach(shadow.getInputStreamFeeder());
        shadow.setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                printer.write(b, off, len);
            }

            @Override
            public void flush() {
            }
        });
        return socket;
    }
}
