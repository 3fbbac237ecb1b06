/*
 * Drives the PrinterUtils singleton through one Robolectric test. A web page is loaded into a
 * TbsBridgeWebView, and the JavaScript that PrinterUtils evaluates on it is read back to see what
 * was reported. Bonded devices are seeded on the shadow adapter. Found devices arrive as
 * ACTION_FOUND broadcasts and link losses as ACTION_ACL_DISCONNECTED broadcasts, and the main
 * looper is idled after each so the receivers run. The steps share the singleton's state, so their
 * order matters: scan, connect and disconnect, stop discovery, a page-style connect request, a
 * disconnect filtered by address, then release and init again.
 */
package com.evtevel.dianwu.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.hjhrq1991.library.tbs.TbsBridgeWebView;

import cpcl.PrinterHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrinterUtilsTest {
    @Test
    public void scansConnectsAndReportsPrintersToThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TbsBridgeWebView webView = new TbsBridgeWebView(activity);
        // The shadow is taken of the view that getView returns, cast to the platform WebView. It
        // records every evaluated script, and that is the only place the test sees what
        // PrinterUtils reported to the page.
        ShadowWebView page = shadowOf((android.webkit.WebView) webView.getView());
        // Makes the shadow run the client's page-load callbacks as a success, so the loadUrl below
        // ends up on the page-finished path once the looper idles.
        page.performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl("http://127.0.0.1/print.html");
        shadowOf(Looper.getMainLooper()).idle();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice bonded = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(bonded).setName("QR-386A");
        // Exactly one bonded device is seeded. The scan is expected to report it to the page at
        // once, through a jsHandler script carrying onPrinterResponse and its address.
        shadowOf(adapter).setBondedDevices(Collections.singleton(bonded));

        PrinterUtils printerUtils = PrinterUtils.getInstance();
        printerUtils.init(activity, webView);
        printerUtils.startScan(null);
        shadowOf(Looper.getMainLooper()).idle();
        String js = page.getLastEvaluatedJavascript();
        assertTrue(js, js.contains("jsHandler") && js.contains("onPrinterResponse") && js.contains("00:11:22:33:44:55"));

        BluetoothDevice found = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(found).setName("HM-A300");
        shadowOf(found).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, 0x0680)));
        // The same intent is broadcast twice below, and the list must hold two entries: the bonded
        // device plus the found one. A device found twice is therefore listed once.
        Intent intent = new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, found).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60);
        activity.sendBroadcast(intent);
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // The list is read by reflection, and this same reference is checked again after release
        // and init. That shows the test expects the same list object to be emptied and refilled.
        List<?> printers = ReflectionHelpers.getField(printerUtils, "printers");
        assertEquals(2, printers.size());
        assertTrue(page.getLastEvaluatedJavascript().contains("66:77:88:99:AA:BB"));

        // The bonded address connects and becomes current. The address known only from discovery
        // returns false and leaves no current printer.
        assertTrue(printerUtils.connectPrinter("QR-386A", "00:11:22:33:44:55"));
        assertEquals("QR-386A", printerUtils.currentConnectedPrinter().name);
        printerUtils.disConnectedPrinter();
        assertNull(printerUtils.currentConnectedPrinter());
        assertFalse(printerUtils.connectPrinter("HM-A300", "66:77:88:99:AA:BB"));
        assertNull(printerUtils.currentConnectedPrinter());

        // Discovery started by startScan is still running at this point, until stopDiscover ends
        // it.
        assertTrue(adapter.isDiscovering());
        printerUtils.stopDiscover();
        assertFalse(adapter.isDiscovering());

        // Sends a request in the page's message form, a JSON text with single quotes and the
        // printerConnect action, for the device that could not be opened above.
        printerUtils.postMessage("{'action':'printerConnect','printer':{'name':'HM-A300','mac':'66:77:88:99:AA:BB'}}");
        assertNull("a printer that failed to open is not current", printerUtils.currentConnectedPrinter());
        assertTrue(printerUtils.connectPrinter("QR-386A", "00:11:22:33:44:55"));
        // The first broadcast names an unrelated address, so the printer must still be open when
        // the loop checks again. The second names the connected printer, and only that one closes
        // it and clears the current printer.
        for (String gone : new String[]{"AA:BB:CC:DD:EE:FF", "00:11:22:33:44:55"}) {
            assertTrue(PrinterHelper.IsOpened() && printerUtils.currentConnectedPrinter() != null);
            activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(gone)));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("only the printer's own disconnect closes it", PrinterHelper.IsOpened());
        assertNull(printerUtils.currentConnectedPrinter());

        // Release and then init again on the same singleton. A single ACTION_FOUND afterwards must
        // bring the count back to two, the bonded device reported by the scan plus the found one.
        printerUtils.release();
        printerUtils.init(activity, webView);
        printerUtils.startScan(null);
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("found again after a release", 2, printers.size());
        printerUtils.release();
    }
}
