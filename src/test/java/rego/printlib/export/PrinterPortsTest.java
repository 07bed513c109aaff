/*
 * Drives the printer library's ports against one EscPosPrinter, both through regoPrinter handles
 * and through EthernetPort, SerialPort and USBPort directly. The printer is reached over a TCP
 * link, a paired Bluetooth shadow, a serial link or a plugged USB shadow. A connect call returns a
 * handle, and 0 means refused. Pages are framed by CON_PageStart and CON_PageEnd. The printer's
 * printed lines, received bytes and link count show what arrived.
 */
package rego.printlib.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.priberix.dmallos.PriberixMiniOSApplication;
import com.priberix.stubs.printer.EscPosPrinter;
import com.priberix.stubs.printer.PrinterSerialLink;
import com.priberix.stubs.printer.PrinterTcpLink;
import com.priberix.stubs.printer.ShadowPrinterBluetoothDevice;
import com.priberix.stubs.printer.ShadowPrinterUsbConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import rego.printlib.printdeviceorganizer.interacion.BluetoothPort;
import rego.printlib.printdeviceorganizer.interacion.EthernetPort;
import rego.printlib.printdeviceorganizer.interacion.SerialPort;
import rego.printlib.printdeviceorganizer.interacion.USBPort;

/** The printer library's ports: network, Bluetooth, serial and USB, each to the printer stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPrinterBluetoothDevice.class, ShadowPrinterUsbConnection.class})
public class PrinterPortsTest {
    static final String MAC = "00:11:22:AA:BB:CC";
    // JUnit makes a new test object for each test method, so every test starts with a printer that
    // has no links, lines or bytes.
    final EscPosPrinter printer = new EscPosPrinter();

    @Before
    public void newBluetoothAdapter() {
        // A static field of BluetoothPort, cleared so that an adapter held from an earlier test
        // does not reach the next one, such as the test that turns Bluetooth support off.
        ReflectionHelpers.setStaticField(BluetoothPort.class, "mBluetoothAdapter", null);
    }

    /** Prints one line as a text page; the link may hand it on a little later. */
    static void printLine(regoPrinter rp, int handle, EscPosPrinter printer, String text) throws InterruptedException {
        // 576 is the page width, and 1 means the page started.
        assertEquals(1, rp.CON_PageStart(handle, false, 576, 0));
        rp.ASCII_PrintString(handle, text + "\n", "gb2312");
        assertEquals(1, rp.CON_PageEnd(handle, 0));
        // Polls up to 500 times at 10 ms, about 5 seconds; if the line never comes, the loop just
        // ends and the assertion below fails.
        for (int i = 0; i < 500 && !printer.printedLines().contains(text); i++) {
            Thread.sleep(10);
        }
        // The text must be the newest printed line, not merely present somewhere in the list.
        assertEquals(text, printer.printedLines().get(printer.printedLines().size() - 1));
    }

    @Test
    public void networkBluetoothAndSerialPrintersPrint() throws Exception {
        regoPrinter rp = PriberixMiniOSApplication.getPrinter();
        try (PrinterTcpLink link = new PrinterTcpLink(printer)) {
            int handle = rp.CON_ConnectDevices("general", link.address(), 2000);
            assertNotEquals(0, handle);
            printLine(rp, handle, printer, "网络");
            assertEquals(0, rp.CON_QueryStatus(handle));
            assertEquals(1, rp.CON_CloseDevices(handle));
            // Closing the same handle a second time gives 0, so a handle is good only until it is
            // closed.
            assertEquals(0, rp.CON_CloseDevices(handle));
        }

        ShadowPrinterBluetoothDevice.pair("RG-P80A", MAC, printer);
        // The listed entry is the name, a comma, the MAC and a semicolon; index 1 gives null.
        assertEquals(Arrays.asList("RG-P80A," + MAC + ";"), rp.CON_GetWirelessDevices(0));
        assertNull(rp.CON_GetWirelessDevices(1));
        // Connecting by name and connecting by MAC open two separate handles to the same paired
        // printer, and both stay open until closed below.
        int byName = rp.CON_ConnectDevices("RG-P80A", "RG-P80A", 0);
        printLine(rp, byName, printer, "by name");
        int byMac = rp.CON_ConnectDevices("RG-P80A", MAC, 0);
        printLine(rp, byMac, printer, "by MAC");
        assertEquals(1, rp.CON_CloseDevices(byName));
        assertEquals(1, rp.CON_CloseDevices(byMac));

        regoPrinter_en en = new regoPrinter_en(RuntimeEnvironment.getApplication());
        PrinterSerialLink serial = new PrinterSerialLink(printer);
        // A serial address is the device path, a colon, then the baud rate.
        int handle = en.CON_ConnectDevices("general", serial.path + ":9600", 0);
        assertNotEquals(0, handle);
        en.CON_PageStart(handle, false, 576, 0);
        en.ASCII_PrintString(handle, "串口\n", "gb2312");
        assertEquals(1, en.CON_PageEnd(handle, 0));
        assertEquals(0, en.CON_QueryStatus(handle));
        // The line is read at once, without printLine's polling, so it must already be printed
        // when CON_PageEnd returns.
        assertEquals("串口", printer.printedLines().get(printer.printedLines().size() - 1));
        assertEquals(1, en.CON_CloseDevices(handle));
        // The four links are network, Bluetooth by name, Bluetooth by MAC and serial.
        assertEquals(4, printer.links());

        assertEquals(Arrays.asList("RG-P80A", "RG-MTP58B", "general"), rp.CON_GetSupportPrinters());
        assertArrayEquals(new String[]{"NONE", "RG-DT1", "RG-DT2"}, rp.CON_GetSupportPageMode());
        assertEquals("3.02.08", rp.CON_QueryVersion());
    }

    @Test
    public void aNetworkPortReadsIntoTheCallersBufferAndClosesItsSocket() throws Exception {
        // Port 0 takes any free port on the loopback address; a backlog of 1 is enough for the
        // single connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            EthernetPort port = new EthernetPort();
            assertEquals(1, port.OpenPort("127.0.0.1:" + server.getLocalPort()));
            try (Socket peer = server.accept()) {
                peer.getOutputStream().write(0x12);
                byte[] reply = new byte[4];
                // One byte was sent and the call returns 1; the other three buffer bytes stay
                // zero, so the read fills only what arrived.
                assertEquals(1, port.ReadFromPort(reply));
                assertArrayEquals(new byte[]{0x12, 0, 0, 0}, reply);
                assertEquals(1, port.ClosePort());
                // The timeout turns a socket left open into a failure after 3 seconds instead of a
                // hang; -1 is the end of stream seen once ClosePort has closed it.
                peer.setSoTimeout(3000);
                assertEquals(-1, peer.getInputStream().read());
            }
        }
    }

    @Test
    public void aSerialPortReadsWhatIsWaitingAndHandsOnAShortReply() throws Exception {
        SerialPort port = new SerialPort();
        assertEquals(1, port.OpenPort(new PrinterSerialLink(printer).path + ":9600"));
        // DLE EOT 1, the ESC/POS real-time status request, which the printer answers with one
        // byte.
        byte[] query = {0x10, 0x04, 0x01};
        byte[] reply = new byte[4];
        port.WriteToPort(query, 0, query.length);
        int n = 0;
        // Polls up to 200 times at 10 ms until ReadFromPort reports a byte.
        for (int i = 0; i < 200 && n == 0; i++) {
            Thread.sleep(10);
            n = port.ReadFromPort(reply);
        }
        assertEquals(1, n);
        assertEquals(0x12, reply[0]);
        // one byte where two were asked for: handed on when the wait ends
        port.WriteToPort(query, 0, query.length);
        // Asks for 2 bytes; only one comes, and the call returns 1 when the wait ends.
        assertEquals(1, port.ReadFromPort(reply, 2));
        assertEquals(1, port.ClosePort());
    }

    @Test
    public void withoutABluetoothAdapterNoPortOpens() {
        // Robolectric then gives no default adapter, so connecting returns 0 rather than throwing.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals(0, PriberixMiniOSApplication.getPrinter().CON_ConnectDevices("RG-P80A", MAC, 0));
    }

    @Test
    public void theEmptyUsbListRefusesThePrinterBehindWhichUsbPortWritesAndReads() throws Exception {
        // Interface class 7 is the USB printer class.
        UsbInterface intf = new UsbInterface(0, 0, "printer", 7, 1, 2);
        // 0x81 has the direction bit set, so it is bulk IN, and 0x01 is bulk OUT; type 2 is bulk,
        // with 64-byte packets.
        intf.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x01, 2, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "config", 0x80, 50);
        config.setInterfaces(new UsbInterface[]{intf});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5720, 0, 0, 0, "Rego", "RG-MTP58B",
                "1.0", new UsbConfiguration[]{config}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // The device is registered with permission already granted.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        ShadowPrinterUsbConnection.plug(device.getDeviceName(), printer);
        regoPrinter rp = PriberixMiniOSApplication.getPrinter();

        // The gate: PrintDeviceLists lists no USB printer, so none is opened.
        assertEquals(0, rp.CON_ConnectDevices("RG-MTP58B", "usb", 0));
        USBPort port = new USBPort();
        // A port opened directly refuses as well, and no link reaches the printer.
        assertEquals(0, port.OpenPort("usb"));
        assertEquals(0, printer.links());

        // Behind it: the port's connection to the attached printer, its writes and reads.
        ReflectionHelpers.setField(port, "mDevice", device);
        // openConnection is private, so it is called by reflection once mDevice has been set.
        assertEquals(true, ReflectionHelpers.callInstanceMethod(port, "openConnection"));
        // 71 bytes, longer than one 64-byte packet, and WriteToPort returns the full count.
        byte[] page = "0123456789012345678901234567890123456789012345678901234567890123456789\n".getBytes("US-ASCII");
        assertEquals(page.length, port.WriteToPort(page, 0, page.length));
        byte[] query = {0x10, 0x04, 0x01, 0x10, 0x04, 0x02};
        assertEquals(query.length, port.WriteToPort(query, 0, query.length));
        byte[] reply = new byte[2];
        assertEquals(2, port.ReadFromPort(reply, 2));
        assertArrayEquals(new byte[]{0x12, 0x12}, reply);
        // The printer received the page first, so the status queries came after it.
        assertArrayEquals(Arrays.copyOf(page, page.length), Arrays.copyOf(printer.received(), page.length));

        // a reply in two parts: the second transfer takes only what is still missing
        port.WriteToPort(query, 0, 3);
        Thread later = new Thread(() -> {
            try {
                Thread.sleep(300);
                printer.write(query, 0, query.length);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        later.start();
        // The waiting byte plus one late byte make 2, and the second late byte is left over.
        assertEquals(2, port.ReadFromPort(reply, 2));
        // Joining first ensures the leftover byte is there, so the read below returns 1.
        later.join();
        assertEquals(1, port.ReadFromPort(reply, 2));

        // closed, the connection carries nothing more
        assertEquals(1, port.ClosePort());
        assertEquals(0, port.WriteToPort(page, 0, page.length));
    }

    @Test
    public void portsThatWillNotOpenGiveNoHandle() throws Exception {
        regoPrinter rp = PriberixMiniOSApplication.getPrinter();
        int closedPort;
        // Binding port 0 and then closing it leaves a port number nothing listens on.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        assertEquals(0, rp.CON_ConnectDevices("general", "127.0.0.1:" + closedPort, 2000));
        assertEquals(0, rp.CON_ConnectDevices("RG-P80A", "RG-P80A", 0));             // not paired
        // /dev/null exists but is not a terminal, so the port refuses with 0.
        assertEquals(0, rp.CON_ConnectDevices("general", "/dev/null:9600", 0));             // not a terminal
        // A path that does not exist throws SecurityException out of CON_ConnectDevices instead of
        // giving 0.
        assertThrows(SecurityException.class, () -> rp.CON_ConnectDevices("general", "/dev/no-such-tty:9600", 0));
        try (PrinterTcpLink link = new PrinterTcpLink(printer)) {
            // a model takes only the ports its entry in printconf.xml names
            assertEquals(0, rp.CON_ConnectDevices("RG-P80A", link.address(), 2000));
            // No link was made, so the model was refused before any socket opened.
            assertEquals(0, printer.links());
        }
    }
}
