/*
 * Holds one access point (BSSID, signal level and SSID) taken from a scan result or given
 * directly. toJson writes the BSSID, the level and a constant 0 under keys from the string table.
 * Ordering puts stronger signals first, and equality and hashing use the BSSID and level but not
 * the SSID.
 */
package cn.jpush.android.cell;

import android.net.wifi.ScanResult;

import cn.jpush.android.util.Logger;

import org.json.JSONObject;

public final class WifiEntry implements Comparable {
    private static final String[] strings;
    public final String bssid;
    public final int level;
    public final String ssid;
    final WifiHelper wifiHelper;

    // XOR-decodes the obfuscated string table
    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] charArray = encoded[n].toCharArray();
            int length = charArray.length;
            int i = 0;
            do {
                char c2 = charArray[i];
                int key;
                switch (i % 5) {
                    case 0:
                        key = 80;
                        break;
                    case 1:
                        key = 32;
                        break;
                    case 2:
                        key = 89;
                        break;
                    case 3:
                        key = 124;
                        break;
                    default:
                        key = 126;
                        break;
                }
                charArray[i] = (char) (c2 ^ key);
                i++;
            } while (i < length);
            decoded[n] = new String(charArray).intern();
        }
        strings = decoded;
    }

    public WifiEntry(WifiHelper wifiHelper, ScanResult scanResult) {
        this.wifiHelper = wifiHelper;
        this.bssid = scanResult.BSSID;
        this.level = scanResult.level;
        this.ssid = scanResult.SSID;
    }

    public WifiEntry(WifiHelper wifiHelper, String bssid, int level, String ssid) {
        this.wifiHelper = wifiHelper;
        this.bssid = bssid;
        this.level = level;
        this.ssid = ssid;
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(strings[1], this.bssid);
            json.put(strings[2], this.level);
            // The third key is written as 0 for every entry, not derived from its fields.
            json.put(strings[0], 0);
        } catch (Exception e) {
            Logger.logException();
        }
        return json;
    }

    @Override
    public final int compareTo(Object obj) {
        WifiEntry wifiEntry = (WifiEntry) obj;
        // Sorts in descending order of level. For example, with levels -40 and -70 the -40 entry
        // comes first, because -70 - (-40) is negative.
        return wifiEntry.level - this.level;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Entries match when the level and BSSID agree; ignoring the SSID keeps this consistent
        // with hashCode.
        if ((obj instanceof WifiEntry) && ((WifiEntry) obj).level == this.level && ((WifiEntry) obj).bssid.equals(this.bssid)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Combines the same two fields that equals compares, so equal entries hash alike.
        return this.bssid.hashCode() ^ this.level;
    }
}
