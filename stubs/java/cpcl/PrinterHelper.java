// Stand-in for the CPCL Bluetooth label printer SDK (cpcl.PrinterHelper). There is no printer
// here: PortOpen("Bluetooth,MAC") opens only when the Bluetooth adapter has a bonded device with
// that address; while open the printer is ready (getstatus 0, else -1). printText collects text;
// Print ends the page, which getPrinted() then holds.
package cpcl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PrinterHelper {
    public static boolean isLog = false;

    private static String openedAddress;
    private static StringBuilder page = new StringBuilder();
    private static final List<String> printed = new ArrayList<>();

    /**
     * @return 0 when opened, -1 when the setting is not "Bluetooth,MAC", -2 when no bonded device
     * has that address
     */
    public static int PortOpen(String portSetting) {
        String prefix = "Bluetooth,";
        if (portSetting == null || !portSetting.startsWith(prefix)) {
            return -1;
        }
        String address = portSetting.substring(prefix.length());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.getBondedDevices() != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (device.getAddress().equalsIgnoreCase(address)) {
                    openedAddress = address;
                    page = new StringBuilder();
                    return 0;
                }
            }
        }
        return -2;
    }

    public static boolean IsOpened() {
        return openedAddress != null;
    }

    public static boolean PortClose() {
        openedAddress = null;
        return true;
    }

    /**
     * @return 0 when ready, -1 when not connected
     */
    public static int getstatus() {
        return IsOpened() ? 0 : -1;
    }

    public static int printText(String text) {
        if (!IsOpened()) {
            return -1;
        }
        page.append(text);
        return 0;
    }

    public static int Print() {
        if (!IsOpened()) {
            return -1;
        }
        printed.add(page.toString());
        page = new StringBuilder();
        return 0;
    }

    public static void logcat(String message) {
        if (isLog) {
            Log.d("PrinterHelper", message);
        }
    }

    /**
     * The pages printed so far, oldest first.
     */
    public static List<String> getPrinted() {
        return printed;
    }
}
