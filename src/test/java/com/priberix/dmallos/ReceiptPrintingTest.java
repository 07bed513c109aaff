/*
 * Checks receipt printing through MiniOSWebBridge and the debug page's buttons against an
 * EscPosPrinter stub paired by ShadowPrinterBluetoothDevice. The stub records the raw bytes it
 * receives, the lines it prints and its link count. It can also report cover open, paper out or
 * the feed button pressed. Each test drives bridge calls or button clicks and compares the
 * returned JSON results with the hex stream. Before each test, the connect state and
 * BluetoothPort's cached adapter are reset; debugLog reads the debug page's results back from
 * ShadowLog.
 */
package com.priberix.dmallos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.priberix.dmallos.page.DebugPage;
import com.priberix.dmallos.page.web.CommonWebViewPage;
import com.priberix.dmallos.page.web.MiniOSWebBridge;
import com.priberix.dmallos.util.bluetooth.BluetoothHelper;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.garouter.protocol.GAPageAware;
import com.priberix.stubs.printer.EscPosPrinter;
import com.priberix.stubs.printer.ShadowPrinterBluetoothDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rego.printlib.printdeviceorganizer.interacion.BluetoothPort;

/** Receipt printing over Bluetooth, from the web page's bridge and from the debug page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPrinterBluetoothDevice.class)
public class ReceiptPrintingTest {
    /**
     * Paired in most tests; getConnectPort returns it once a printer is paired.
     */
    static final String MAC = "00:11:22:AA:BB:CC";
    static final String STATUS = "100401100402100403100404";   // DLE EOT 1..4
    static final String ID = "1d28480600303020202020";          // GS ( H process id 32,32,32,32
    /**
     * Compared by exact string, so the bridge's result JSON must match result()'s key order and
     * spacing.
     */
    static final String OK = result(0, "状态正常");
    /**
     * JUnit builds a new test instance per test, so each test gets a fresh stub with empty
     * records.
     */
    final EscPosPrinter printer = new EscPosPrinter();

    @Before
    public void freshProcess() {
        // Robolectric keeps static state across tests, and gives each test a new Bluetooth adapter.
        BluetoothHelper.INSTANCE.setConnectState(0);
        // Cleared so that BluetoothPort takes this test's adapter instead of one cached by an
        // earlier test.
        ReflectionHelpers.setStaticField(BluetoothPort.class, "mBluetoothAdapter", null);
        GALog.setGlobalLevel(GALog.LEVEL_DEBUG);
    }

    @After
    public void quietLog() {
        GALog.setGlobalLevel(GALog.LEVEL_INFO);
    }

    static String result(int state, String description) {
        // The description is inserted without escaping, which the expected strings here never
        // need.
        return "{\"state\":" + state + ",\"description\":\"" + description + "\"}";
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            // A negative byte prints unsigned with %02x, for example -70 becomes 186, written as
            // "ba".
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static MiniOSWebBridge startAndGetWebBridge() throws Exception {
        TestHost.startApp();
        CommonWebViewPage page = (CommonWebViewPage) GANavigator.getInstance().getTopPage();
        // The bridge is the interface that the start page's web view exposes under
        // MiniOSWebBridge.NAME.
        return (MiniOSWebBridge) TestHost.webShadow(page).getJavascriptInterface(MiniOSWebBridge.NAME);
    }

    static DebugPage openDebugPage() {
        GANavigator.getInstance().forward("app://com.priberix.dmallos.page.DebugPage");
        idle();
        return (DebugPage) GANavigator.getInstance().getTopPage();
    }

    static void idle() {
        // Runs main-looper tasks due within two seconds of fake time, including delayed ones, so
        // page transitions and toasts complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static String topUrl() {
        return ((GAPageAware) GANavigator.getInstance().getTopPage()).getPageUrl();
    }

    /** What the debug page logged. */
    static List<String> debugLog() {
        // Keeps only DMLogger messages starting with "[" plus DebugPage's class name and a space,
        // then strips everything through "] ", so "[...DebugPage x] text" yields "text".
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DMLogger")) {
            if (item.msg.startsWith("[" + DebugPage.class.getName() + " ")) {
                lines.add(item.msg.substring(item.msg.indexOf("] ") + 2));
            }
        }
        return lines;
    }

    @Test
    public void webPageChecksAndPrintsOnThePairedPrinter() throws Exception {
        ShadowPrinterBluetoothDevice.pair("RG-P80A", MAC, printer);
        MiniOSWebBridge bridge = startAndGetWebBridge();

        assertTrue(bridge.OpenBluetooth());
        assertEquals(MAC, bridge.getConnectPort());
        assertEquals(OK, bridge.checkoutBluetoothState());
        // The print data is comma-separated signed decimal bytes; 27 becomes 1b and -70 becomes ba
        // in the hex checked below.
        assertEquals(result(0, "打印完成"), bridge.BluetoothPrint("27,64,27,97,1,49,50,-70,-61,10"));

        // Received bytes, in order: the status queries from the state check, the print bytes, then
        // the print-id query.
        assertEquals(STATUS + "1b401b61013132bac30a" + ID, hex(printer.received()));
        assertEquals("[12好]", printer.printedLines().toString());
    }

    @Test
    public void debugPagePrintsTheTestReceiptByteForByte() throws Exception {
        ShadowPrinterBluetoothDevice.pair("RG-P80A", MAC, printer);
        startAndGetWebBridge();
        openDebugPage().findViewWithTag("onclickPrint").performClick();

        // connects on the way (no status asked), then the receipt and the print-id query
        byte[] got = printer.received();
        // ID is 22 hex characters, so the last 11 bytes are the query and the rest is the receipt.
        byte[] receipt = Arrays.copyOf(got, got.length - ID.length() / 2);
        assertEquals(ID, hex(Arrays.copyOfRange(got, receipt.length, got.length)));
        assertEquals(751, receipt.length);
        // Length and digest pin the receipt byte for byte.
        assertEquals("1a2f2ed6fb355497ee16d01063b199cc9f528f2576543de89ac0b64d9d2c584b",
                hex(MessageDigest.getInstance("SHA-256").digest(receipt)));
        List<String> lines = printer.printedLines();
        assertEquals("0129", lines.get(0));
        assertEquals("打印时间：2019-10-12 11:16:41", lines.get(lines.size() - 5));
        assertEquals(Arrays.asList(result(0, "打印完成")), debugLog());
    }

    @Test
    public void debugPageButtons() throws Exception {
        ShadowPrinterBluetoothDevice.pair("RG-P80A", MAC, printer);
        startAndGetWebBridge();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard text is prefilled into edit_url when the debug page opens.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "https://127.0.0.1:9/shop"));   // no label, as most plain text
        DebugPage page = openDebugPage();
        EditText box = page.findViewWithTag("edit_url");
        assertEquals("https://127.0.0.1:9/shop", box.getText().toString());

        // The first check only connects, and only the second sends status queries, so STATUS
        // appears once.
        page.findViewWithTag("onclickCheckBluetoothState").performClick();   // connects
        page.findViewWithTag("onclickCheckBluetoothState").performClick();   // asks the status
        page.findViewWithTag("onclickConnectBluetooth").performClick();
        assertEquals(STATUS, hex(printer.received()));
        assertEquals(Arrays.asList(OK, OK, "拦截"), debugLog().subList(0, 3));

        page.findViewWithTag("onclickgo").performClick();
        idle();
        assertEquals("即将跳转：https://127.0.0.1:9/shop", ShadowToast.getTextOfLatestToast());
        assertEquals("https://127.0.0.1:9/shop", topUrl());
        GANavigator.getInstance().backward();
        idle();
        // With an empty box, go opens a default test URL instead.
        box.setText("");
        page.findViewWithTag("onclickgo").performClick();
        idle();
        assertEquals("即将跳转：http://partner-test.example/os", ShadowToast.getTextOfLatestToast());
        assertEquals("http://partner-test.example/os", topUrl());

        GANavigator.getInstance().backward();
        idle();
        assertEquals(page, GANavigator.getInstance().getTopPage());
        // The back button leaves the debug page for the start page's URL.
        page.findViewWithTag("onclickback").performClick();
        idle();
        assertEquals("https://partner.shop.example/os", topUrl());
    }

    @Test
    public void withoutBluetoothNothingPrintsAndAnAdapterThatIsOffIsAskedToTurnOn() {
        // Built without starting the app; only the Bluetooth adapter shadow matters here.
        MiniOSWebBridge bridge = new MiniOSWebBridge();
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertFalse(bridge.OpenBluetooth());
        assertEquals(result(1, "设备不支持蓝牙或者蓝牙没打开"), bridge.BluetoothPrint("27,64"));

        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        assertFalse(adapter.isEnabled());
        // An adapter that is supported but off gets switched on, and OpenBluetooth then returns
        // true.
        assertTrue(bridge.OpenBluetooth());
        assertTrue(adapter.isEnabled());
    }

    @Test
    public void withoutAPairedPrinterThePortIsUsbWhichTheEmptyUsbListRefuses() {
        // Enabled, but with no paired printer the port falls back to "usb", and both calls then
        // return state 2.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MiniOSWebBridge bridge = new MiniOSWebBridge();
        assertEquals("usb", bridge.getConnectPort());
        assertEquals(result(2, "打印机状态 打开端口错误,打印方式:usb"), bridge.checkoutBluetoothState());
        assertEquals(result(2, "打印机状态 打开端口错误,打印方式:usb"), bridge.BluetoothPrint("27,64"));
    }

    @Test
    public void theStateCheckReconnectsOnlyWhenThereIsNoPrinterOrItsStatusFails() throws Exception {
        ShadowPrinterBluetoothDevice.pair("RG-P80A", MAC, printer);
        MiniOSWebBridge bridge = new MiniOSWebBridge();
        // The check reconnects only with no printer (-1) or status 1. Status 4 returns state 6
        // without a new link, which is why links stays at 1 until paper-out.
        assertEquals(OK, bridge.checkoutBluetoothState());   // -1: connects
        assertEquals(OK, bridge.checkoutBluetoothState());   // 0
        printer.setCoverOpen(true);
        assertEquals(OK, bridge.checkoutBluetoothState());   // 5, not mapped
        printer.setCoverOpen(false);
        printer.setFeedButton(true);
        assertEquals(result(6, "打印机状态 不存在打印对象未连接"), bridge.checkoutBluetoothState());   // 4
        assertEquals(1, printer.links());
        printer.setFeedButton(false);
        printer.setPaperOut(true);
        assertEquals(OK, bridge.checkoutBluetoothState());   // 1: reconnects
        assertEquals(2, printer.links());
    }

    @Test
    public void printStatusCodesMapToResults() throws Exception {
        ShadowPrinterBluetoothDevice.pair("RG-P80A", MAC, printer);
        MiniOSWebBridge bridge = new MiniOSWebBridge();
        // The stub's flags control what each print call gets back; the printed lines show the data
        // still went out.
        printer.setPaperOut(true);   // the print-id query goes unanswered, then status 1
        assertEquals(result(9, "超时"), bridge.BluetoothPrint("49,10"));
        printer.setPaperOut(false);
        assertEquals("[1]", printer.printedLines().toString());

        printer.setCoverOpen(true);   // unanswered, then status 5
        assertEquals(result(11, "未知异常"), bridge.BluetoothPrint("50,10"));
        printer.setCoverOpen(false);
        assertEquals("[1, 2]", printer.printedLines().toString());

        // ESC d without its count takes the query's first byte: unanswered, then status 0
        assertEquals(result(8, "未连接/打印机状态状态正常"), bridge.BluetoothPrint("27,100"));
    }

    @Test
    public void aValueOutsideTheByteRangeStopsThePrintBeforeAnythingIsSent() {
        ShadowPrinterBluetoothDevice.pair("RG-P80A", MAC, printer);
        // The test expects the throw and zero links, so the data is parsed before any connection
        // is opened.
        assertThrows(NumberFormatException.class, () -> new MiniOSWebBridge().BluetoothPrint("27,64,200"));
        assertEquals(0, printer.links());
    }
}
