/*
 * Exercises two bridge features from a loaded page, the Bluetooth label printer and the code
 * scanner. The printer case bonds a device named QR-386A on the Robolectric adapter and scans for
 * it. It then calls currentPrinterInfo, connectPrinter and sendPrintData through the bridge,
 * checking each JSON answer, the toasts and what PrinterHelper recorded, until a disconnect
 * broadcast leaves no printer connected. The scanner case answers saoyisao with the code
 * CaptureActivity returns, or with a failure when it returns none.
 */
package com.evtevel.dianwu.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.evtevel.dianwu.activity.EvTbsWebActivity;
import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import cpcl.PrinterHelper;

/** Groups 11 and 12: the label printer and the code scanner, through their stand-ins. */
public class BridgeDeviceTest extends BridgeCase {

    @Test
    public void thePrinterIsFoundConnectedAndPrintsWhatThePageSends() {
        // Permissions are granted before the page loads, so the bridge's permission checks pass.
        grantAll();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("QR-386A");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        TbsBridgeWebView page = tabPage();

        callNative(page, "startScanPrinter", null);
        // Scan results arrive later as jsHandler messages, so the test waits for an
        // onPrinterResponse message; the last one must name the bonded printer and its address.
        await(() -> sentToPage(page, "jsHandler").stream().anyMatch(s -> s.contains("onPrinterResponse")));
        List<String> sent = sentToPage(page, "jsHandler");
        assertTrue(sent.get(sent.size() - 1).contains("QR-386A") && sent.get(sent.size() - 1).contains("00:11:22:33:44:55"));
        assertTrue(adapter.isDiscovering());
        callNative(page, "stopScanPrinter", null);
        assertFalse(adapter.isDiscovering());

        String info = "{'action':'currentPrinterInfo'}";
        String print = "{'action':'sendPrintData','data':'! 0 200 200 210 1\\r\\nTEXT 4 0 30 40 A1001\\r\\nPRINT\\r\\n'}";
        // With no printer connected, info answers errno 1, and printing answers errno 5 and toasts
        // "打印机未连接".
        assertJson("{'errno':1,'errmsg':'当前未连接打印机'}", call(page, info));
        assertJson("{'errno':5,'errmsg':'当前打印机状态错误-1'}", call(page, print));
        assertEquals("打印机未连接", ShadowToast.getTextOfLatestToast());
        // An empty name is refused as bad parameters (errno 1), and an unbonded address fails to
        // connect (errno 2).
        assertJson("{'errno':1,'errmsg':'打印机参数有误'}", call(page,
                "{'action':'connectPrinter','data':{'name':'','mac':'00:11:22:33:44:55'}}"));
        assertJson("{'errno':2,'errmsg':'打印机连接失败'}", call(page,
                "{'action':'connectPrinter','data':{'name':'HM-A300','mac':'66:77:88:99:AA:BB'}}"));
        // Only the bonded name and address connect, and info then returns both.
        assertJson("{'errno':0,'errmsg':'连接成功'}", call(page,
                "{'action':'connectPrinter','data':{'name':'QR-386A','mac':'00:11:22:33:44:55'}}"));
        assertJson("{'errno':0,'errmsg':'打印机信息获取成功','data':{'name':'QR-386A','mac':'00:11:22:33:44:55'}}",
                call(page, info));
        // Even while connected, an empty data string is refused as invalid print data.
        assertJson("{'errno':1,'errmsg':'无效的打印数据'}", call(page, "{'action':'sendPrintData','data':''}"));
        assertJson("{'errno':0,'errmsg':'发送打印数据成功'}", call(page, print));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // The data reaches the printer unchanged, with the escaped "\\r\\n" of the request
        // arriving as real CR LF line ends.
        assertEquals(Collections.singletonList("! 0 200 200 210 1\r\nTEXT 4 0 30 40 A1001\r\nPRINT\r\n"),
                PrinterHelper.getPrinted());

        // An ACL disconnect broadcast for the printer drops the connection, so info answers errno
        // 1 again.
        host.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        settle(100);
        assertJson("{'errno':1,'errmsg':'当前未连接打印机'}", call(page, info));
    }

    @Test
    public void theScannerAnswersItsCodeOrACancel() throws Exception {
        grantAll();
        TbsBridgeWebView page = webPage(EvTbsWebActivity.class);
        // send returns the callback id, so the answer can be collected after the scanner screen
        // returns.
        String id = send(page, "{'action':'saoyisao'}");
        Intent scan = started();
        assertTrue(scan.hasExtra("zxingConfig"));
        // The scanner is opened with the started intent plus a "codedContent" extra, and its
        // result is handed back to the host page.
        Activity scanner = open(CaptureActivity.class, new Intent(scan).putExtra("codedContent", "6901234567892"));
        returnTo(host, scan, scanner);
        assertJson("{'errno':0,'errmsg':'扫一扫成功','data':'6901234567892'}", answerOf(page, id));

        id = send(page, "{'action':'saoyisao'}");
        scan = started();
        // A scanner opened without a code answers errno 1 with empty data.
        returnTo(host, scan, open(CaptureActivity.class, scan));
        assertJson("{'errno':1,'errmsg':'扫一扫失败','data':''}", answerOf(page, id));
    }
}
