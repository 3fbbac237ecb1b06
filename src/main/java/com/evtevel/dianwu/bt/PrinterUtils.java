/*
 * Connects an H5 page in a TbsBridgeWebView to a Bluetooth printer driven through cpcl
 * PrinterHelper, as a single shared instance. init stores the context and web view and registers a
 * Bluetooth broadcast receiver; release cancels discovery, unregisters the receiver and clears the
 * state, so init must come before scanning. A scan, started from startScan or the page's startScan
 * action, clears the printer list, adds bonded devices, pushes the list to the page and then
 * starts discovery. The receiver then appends newly found unbonded imaging devices and pushes the
 * list again. currentPrinterInfo holds the connection state: a successful PortOpen sets it, and
 * disconnect actions, release and matching ACL disconnects clear it.
 */
package com.evtevel.dianwu.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvToastUtil;

import cpcl.PrinterHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 蓝牙打印机工具类
 */
public class PrinterUtils  {
    /**
     * Created on the first getInstance call; this one object holds all scan and connection state.
     */
    private static PrinterUtils _instance;
    private Context mContext;
    private TbsBridgeWebView mWebView;

    private PrinterInfo currentPrinterInfo = null;
    private List<PrinterInfo> printers = new ArrayList<PrinterInfo>();

    public static PrinterUtils getInstance(){
        if(_instance==null){
            _instance = new PrinterUtils();
        }
        return _instance;
    }

    /**
     * 释放
     */
    public void release(){
        // mBtAdapter is assigned only in getPairedData, so it is still null if no scan ever ran.
        if(mBtAdapter!=null){
            mBtAdapter.cancelDiscovery();
        }
        if(mContext!=null){
            // The receiver is kept for the next init; mContext is nulled below, so a second
            // release call does not unregister it twice.
            mContext.unregisterReceiver(mReceiver);
        }
        mContext = null;
        mWebView = null;
        currentPrinterInfo = null;
    }

    /**
     * 初始化
     * @param context
     * @param webView
     */
    public void init(Context context, TbsBridgeWebView webView){
        // Must run before any scan, because initBluetooth registers the receiver through mContext.
        mContext =  context;
        mWebView = webView;
        initBluetooth();
    }

     /**
     * 开始扫描蓝牙打印机
     */
    public void startScan(Runnable successCallBack) {
        // Clearing strAddressList lets devices from an earlier scan be accepted again. Bonded
        // devices are listed and pushed first, so the page shows them before any discovery result
        // arrives.
        strAddressList ="";
        printers.clear();
        getPairedData();
        sendDeviceListNotify();
        doDiscovery();
    }

    /**
     * 停止扫描蓝牙打印机
     */
    public void stopScan() {
        stopDiscover();
    }

    /**
     * 连接打印机
     * @param macStr
     */
    public boolean connectPrinter(String name, String macStr) {
        try {
            PrinterHelper.isLog = true;
            // The port string is "Bluetooth," followed by the MAC; a return value of 0 is treated
            // as success.
            int iRtn = PrinterHelper.PortOpen("Bluetooth" + "," + macStr);
            PrinterHelper.logcat("portOpen:"+iRtn);
            if (iRtn != 0) {
                currentPrinterInfo = null;
                return  false;
            } else {
                Log.i(TAG, "打印机连接成功");
                // If several entries share the MAC, the last one wins. If none matches,
                // currentPrinterInfo keeps its previous value although true is returned.
                for(int i=0; i<printers.size(); i++){
                    if(printers.get(i).mac.equalsIgnoreCase(macStr)){
                        currentPrinterInfo = printers.get(i);
                    }
                }
                return  true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            currentPrinterInfo = null;
            return  false;
        }
    }


    /**
     * 返回链接的打印机
     * @return
     */
    public PrinterInfo currentConnectedPrinter(){
        // This can stay non-null after the port closes, for example when the adapter turns off.
        // The currentPrinter action therefore also checks IsOpened.
        return currentPrinterInfo;
    }

    /**
     * Clears only the record and does not call PortClose, unlike the printerUnConnect action.
     */
    public void disConnectedPrinter(){
        currentPrinterInfo = null;
    }

 /******************************* 消息传递 **************************************************/
    public static final  String CMD_STARTSCAN = "startScan";  //开始扫描
    /**
     * postMessage compares these action names with Message.action, ignoring case.
     * CMD_CURRENTPRINTER_RESPONSE labels the reply built for currentPrinter.
     */
    public static final  String CMD_STOPSCAN = "stopScan";  //停止扫描
    public static final  String CMD_DEVICELIST_NOTIFY ="deviceList_notify";  //扫描结果通知
    public static final  String CMD_PRINTERCONNECT = "printerConnect";  // 连接打印机
    public static final  String CMD_PRINTERUNCONNECT = "printerUnConnect";  // 断开打印机
    public static final  String CMD_SENDPRINTDATA = "sendPrintData";  // 发送打印数据
    public static final  String CMD_STARTSCANQR = "startScanQR";  // 开始扫描二维码
    public static final  String CMD_STARTSCANQR_RESPONSE = "startScanQR_reponse";  // 扫描二维码结果
    public static final  String CMD_CURRENTPRINTER = "currentPrinter";  // 获取当前打印机
    public static final  String CMD_CURRENTPRINTER_RESPONSE = "currentPrinter_reponse";  // 获取当前打印机返回结果
    /**
     * Each postMessage call overwrites this with the incoming message's callback field.
     */
    private String jsCallback ="";

    /**
     * Shape of the JSON exchanged with the page. Gson maps fields by name, and fields missing from
     * the JSON stay null.
     */
    public static class Message{
        public String action;
        public String callback;

        public String value;
        public String data;
        public PrinterInfo printer;

        public List<PrinterInfo> list;
    }

    /**
     * Name and MAC pair sent to and read from the page. Both default to empty strings, which the
     * currentPrinter reply uses to mean no printer.
     */
    public class PrinterInfo{
        public PrinterInfo(String _name, String _mac){
            name = _name;
            mac = _mac;
        }
        public String name="";
        public String mac="";
    }

    @JavascriptInterface
    public void postMessage(String jsonStr){
        Log.d("PrinterEx",jsonStr);
        Gson gson = new Gson();
        // The action field must be present, because it is dereferenced directly in the branches
        // below.
        Message msg = gson.fromJson(jsonStr, Message.class);
        jsCallback = msg.callback;

        if(msg.action.equalsIgnoreCase(CMD_STARTSCAN)){
            // Same reset, list, push and discovery sequence as startScan.
            strAddressList ="";
            printers.clear();
            getPairedData();
            sendDeviceListNotify();
            doDiscovery();
        }else if(msg.action.equalsIgnoreCase(CMD_STOPSCAN)){
            stopDiscover();
        }else if(msg.action.equalsIgnoreCase(CMD_CURRENTPRINTER)){
            Message msg_reponse = new Message();
            msg_reponse.action = CMD_CURRENTPRINTER_RESPONSE;
            try {
                // The reply carries an empty printer when the port is closed or none is recorded.
                // If IsOpened throws, the printer field stays null.
                if(PrinterHelper.IsOpened() && currentPrinterInfo!=null){
                    msg_reponse.printer = currentPrinterInfo;
                }else{
                    msg_reponse.printer = new PrinterInfo("", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            returnJSCallBack(msg_reponse);
        }else if(msg.action.equalsIgnoreCase(CMD_PRINTERCONNECT)){
            try {
                // The MAC comes from the printer object the page sent.
                int iRtn = PrinterHelper.PortOpen("Bluetooth" + "," + msg.printer.mac);
                // As in connectPrinter, only a PortOpen success (0) makes the printer current.
                currentPrinterInfo = iRtn == 0 ? msg.printer : null;
                PrinterHelper.isLog = true;
                PrinterHelper.logcat("portOpen:"+iRtn);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if(msg.action.equalsIgnoreCase(CMD_PRINTERUNCONNECT)){
            try {
                // The record is cleared before PortClose, so a failing close still leaves no
                // current printer.
                currentPrinterInfo = null;
                PrinterHelper.PortClose();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if(msg.action.equalsIgnoreCase(CMD_SENDPRINTDATA)){
            try {
                Log.d(TAG, "打印\r\n" + "内容：" + msg.data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(msg.action.equalsIgnoreCase(CMD_STARTSCANQR)){
            startCodeScan();
        }else{
            // Uses mContext, which is null before init or after release.
            EvToastUtil.showShort(mContext, "无效指令");
        }
    }

    /**
     * 返回信息
     * @param msg
     */
    public void returnJSCallBack(Message msg){
        Gson gson = new Gson();
        String strMsg = gson.toJson(msg);
    }

    public void startCodeScan() {
    }

    /********************************* 蓝牙连接程序 - 程序 *****************************/
    public static final String TAG = "DeviceListActivity";
    public BluetoothAdapter mBtAdapter;

    /**
     * Duplicate filter for discovery results, checked with contains (a substring test). After two
     * finds it reads "mac1,mac2,".
     */
    private String strAddressList = ""; //用,分割打印机MAC地址

    /**
     * Registered in initBluetooth and unregistered in release. It reacts to found devices, bond
     * changes, discovery end, ACL disconnects and adapter on/off.
     */
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);


                // Bonded devices are skipped because getPairedData already listed them. Only the
                // major class IMAGING counts as a printer.
                if (device.getBondState() == BluetoothDevice.BOND_NONE) { // 非配对的设备
                    BluetoothClass bluetoothClass = device.getBluetoothClass();
                    if (bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) { // 扫描到的打印机
                        if(strAddressList.contains(device.getAddress())){
                            return;
                        }
                        /* 计算与设备距离 */
                        int rssi = Integer.valueOf(String.valueOf(intent.getExtras().get(BluetoothDevice.EXTRA_RSSI)));// 获取蓝牙RSSI
                        // Distance estimate 10^((|rssi|-59)/20): an rssi of -79 gives 10^(20/20) =
                        // 10, and -59 gives 1.
                        double power = Math.pow(10, (Math.abs(rssi) - 59) / 20.0);

                        // The address is recorded before the device is added, so repeated
                        // ACTION_FOUND broadcasts for it return early above.
                        strAddressList += (device.getAddress() + ",");

                        Log.d(TAG, "发现设备：" + device.getName());

                        printers.add(new PrinterInfo(device.getName(),device.getAddress()));
                        // Each new printer pushes the whole list again, so the page receives
                        // growing snapshots.
                        sendDeviceListNotify();

                    }

                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice dev = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bond changes are only logged and do not alter printers or the connection.
                switch (dev.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        Log.d("BlueToothTestActivity", "取消配对");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.d("BlueToothTestActivity", "正在配对......");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.d("BlueToothTestActivity", "完成配对");
                        break;
                    default:
                        break;
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

                Log.i("BlueToothTestActivity", "扫描完成 ACTION_DISCOVERY_FINISHED");
            }
            else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {// 断开
                BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Another device (a headset, say) going away leaves the current printer connected.
                if (currentPrinterInfo != null && dev != null && !currentPrinterInfo.mac.equalsIgnoreCase(dev.getAddress())) {
                    return;
                }
                EvLog.d("打印机断开连接");
                try {
                    // Reached when the dropped device matches the current printer, or when either
                    // of them is unknown. The port is then closed even if no printer is recorded.
                    PrinterHelper.PortClose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                currentPrinterInfo = null;
            }
            else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int status = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (status) {
                    case BluetoothAdapter.STATE_ON:
                        Log.d("Print", "STATE_ON 手机蓝牙开启");
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Log.d("Print", "STATE_OFF 手机蓝牙关闭");
                        // Closes the port when Bluetooth turns off but leaves currentPrinterInfo
                        // set.
                        if (PrinterHelper.IsOpened()) {
                            Log.d("Print", "BluetoothBroadcastReceiver:Bluetooth close");
                            try {
                                PrinterHelper.PortClose();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d("Print", "STATE_TURNING_OFF 手机蓝牙正在关闭");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d("Print", "STATE_TURNING_ON 手机蓝牙正在开启");
                        break;
                }
            }

        }
    };



    public  void initBluetooth() {
        // ACTION_PAIRING_REQUEST and ACTION_SCAN_MODE_CHANGED are registered, but the receiver has
        // no branch for them, so they are ignored.
        IntentFilter filter = new IntentFilter();
        /* 找到设备的广播 */
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        /* 设备配对状态 */
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        /* 蓝牙连接断开广播 */
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        /* 配对请求 */
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        /* 扫描模式变化 */
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        /* 蓝牙开关状态监听 */
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        /* 扫描完成 */
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);


        // mContext must be non-null here; init sets it just before calling this method.
        mContext.registerReceiver(mReceiver, filter);
    }

    public void doDiscovery() {
        Log.d(TAG, "====== doDiscovery() ========");
        // Any discovery still running is cancelled first, so a fresh one is started.
        stopDiscover();
        // 启动扫描失败时重试，最多再尝试 5 次
        int retries = 0;
        boolean started;
        // Makes up to six startDiscovery attempts with 100 ms sleeps between them. Five failures
        // followed by a sixth break at retries == 5, blocking the caller for about 500 ms.
        while (true) {
            // mBtAdapter must already be set by getPairedData, which both scan paths call first.
            started = mBtAdapter.startDiscovery();
            if (started || retries >= 5) {
                break;
            }
            Log.e("BlueTooth", "扫描尝试失败");
            retries++;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (started) {
            Log.i("BlueTooth", "~~ 扫描打印机成功");
        } else {
            Log.i("BlueTooth", "~~ 扫描打印机失败");
        }
    }


    public void stopDiscover() {
        if (mBtAdapter != null) {
            if (mBtAdapter.isDiscovering()) {
                mBtAdapter.cancelDiscovery();
            }
        }
    }

    /**
     * Assigns mBtAdapter as a side effect and returns "name\nmac" display strings, or a
     * placeholder when nothing is bonded. It appends to printers without deduplicating, so callers
     * clear printers first.
     */
    public List<String> getPairedData() {
        List<String> list = new ArrayList<String>();
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                list.add(device.getName() + "\n" + device.getAddress());
                printers.add(new PrinterInfo(device.getName(), device.getAddress()));
            }
        } else {
            list.add("暂无配对的设备");
        }
        return list;
    }

    /**
     * 发送扫描结果到H5网页
     */
    public void sendDeviceListNotify(){
        Log.i(TAG,"@@@@@@@ sendDeviceListNotify: " + printers.size());
        // Builds {errno:0, errmsg, data:printers}. This is serialized to a string, so after
        // sendCMDToH5 wraps it the page receives data as a JSON string nested inside JSON.
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("errno", 0);
        dataMap.put("errmsg", "扫描成功");
        dataMap.put("data", printers);
        sendCMDToH5("onPrinterResponse", EvGsonUtil.toJson(dataMap));
    }

    /**
     * 向H5网页发送信息
     * @param action
     * @param data
     */
    public void sendCMDToH5(String action, Object data){
        // A null action is dropped and null data becomes "".
        if(action==null){
            return;
        }
        Object dataNew = "";
        if(data!=null){
            dataNew = data;
        }

        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("action", action);
        dataMap.put("data", dataNew);
        // Nothing is sent before init or after release. The null third argument passes no response
        // callback to the "jsHandler" handler.
        if(mWebView!=null){
            mWebView.callHandler("jsHandler", EvGsonUtil.toJson(dataMap),null);
        }
    }
}
