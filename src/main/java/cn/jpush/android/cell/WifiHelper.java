/*
 * Wraps the system WifiManager, looked up once by a name from the string table, to report whether
 * Wi-Fi is on and to build a JSON array of access points. collectEntries puts the connected
 * network first and then adds scan results whose SSID differs from it. toJsonArray turns each
 * entry into JSON through WifiEntry.toJson. When Wi-Fi is off, or isWifiEnabled fails, the array
 * is empty.
 */
package cn.jpush.android.cell;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.jpush.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class WifiHelper {
    private static final String serviceName;
    private WifiManager wifiManager;

    // XOR-decodes the obfuscated service name
    static {
        char[] charArray = "".toCharArray();
        int length = charArray.length;
        int i = 0;
        do {
            char c = charArray[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 1;
                    break;
            }
            charArray[i] = (char) (c ^ key);
            i++;
        } while (i < length);
        serviceName = new String(charArray).intern();
    }

    public WifiHelper(Context context) {
        this.wifiManager = (WifiManager) context.getSystemService(serviceName);
    }

    /**
     * Scan results follow the connected entry in the order the manager returns them.
     */
    private List<WifiEntry> collectEntries() {
        if (!isWifiEnabled()) {
            return new ArrayList();
        }
        WifiInfo connectionInfo = this.wifiManager.getConnectionInfo();
        WifiEntry wifiEntry = connectionInfo != null ? new WifiEntry(this, connectionInfo.getBSSID(), connectionInfo.getRssi(), connectionInfo.getSSID()) : null;
        List entries = new ArrayList();
        if (wifiEntry != null) {
            entries.add(wifiEntry);
        }
        List<ScanResult> scanResults = this.wifiManager.getScanResults();
        if (scanResults != null && scanResults.size() > 0) {
            for (ScanResult result : scanResults) {
                WifiEntry scannedEntry = new WifiEntry(this, result);
                // The filter compares SSIDs, not BSSIDs, so every scanned access point that shares
                // the connected network's name is skipped.
                if (wifiEntry == null || !scannedEntry.ssid.equals(wifiEntry.ssid)) {
                    entries.add(scannedEntry);
                }
            }
        }
        return entries;
    }

    /**
     * Any exception from the manager is logged and reported as disabled, so callers treat a
     * failure the same as Wi-Fi being off.
     */
    public final boolean isWifiEnabled() {
        try {
            return this.wifiManager.isWifiEnabled();
        } catch (Exception e) {
            Logger.logException();
            return false;
        }
    }

    public final WifiManager getWifiManager() {
        return this.wifiManager;
    }

    public final JSONArray toJsonArray() {
        JSONArray array = new JSONArray();
        try {
            for (WifiEntry entry : collectEntries()) {
                array.put(entry.toJson());
            }
        } catch (Exception e) {
            // An exception partway through still returns the entries added so far.
            Logger.logException();
        }
        return array;
    }
}
