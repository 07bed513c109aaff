package rego.printlib.export;

import com.priberix.dmallos.PriberixMiniOSApplication;
import com.priberix.stubs.printer.EscPosPrinter;
import com.priberix.stubs.printer.ShadowPrinterBluetoothDevice;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import rego.printlib.printdeviceorganizer.interacion.BluetoothPort;

/** The app's printer connected over Bluetooth to a paired RG-P80A stand-in, whose link hands bytes on at once. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPrinterBluetoothDevice.class)
public abstract class BluetoothPrinterTest {
    static final String MAC = "00:11:22:AA:BB:CC";
    final EscPosPrinter printer = new EscPosPrinter();
    regoPrinter rp;
    int handle;

    @Before
    public void connect() {
        // Robolectric gives each test a new adapter; BluetoothPort keeps the first it saw
        ReflectionHelpers.setStaticField(BluetoothPort.class, "mBluetoothAdapter", null);
        ShadowPrinterBluetoothDevice.pair("RG-P80A", MAC, printer);
        rp = PriberixMiniOSApplication.getPrinter();
        handle = rp.CON_ConnectDevices("RG-P80A", MAC, 0);
    }
}
