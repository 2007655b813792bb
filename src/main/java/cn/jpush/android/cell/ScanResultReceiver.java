/*
 * Receives broadcasts for a BaseLocator and works in one of two modes, chosen by the locator's
 * noWifiScan flag and canUseWifi. In the first mode, at stage 2, one action schedules the
 * handler's message 5, which ends sampling. There, another action whose extra is 2 marks the
 * locator running and reports through callbackForWifi. In the other mode, an intent whose extra is
 * 3 starts a Wi-Fi scan and waits for results. It then stores them as the locator's wifiJson,
 * unregisters the locator's wifiReceiver, and restarts locating unless noWifiScan is set.
 */
package cn.jpush.android.cell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;

import cn.jpush.android.util.Logger;

import java.util.List;

final class ScanResultReceiver extends BroadcastReceiver {
    private static final String[] strings;
    /**
     * Every branch reads or updates this locator's state, handler and helpers.
     */
    final BaseLocator locator;

    // XOR-decodes the obfuscated string table
    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] charArray = encoded[n].toCharArray();
            int length = charArray.length;
            int i = 0;
            do {
                char c = charArray[i];
                int key;
                switch (i % 5) {
                    case 0:
                        key = 124;
                        break;
                    case 1:
                        key = 33;
                        break;
                    case 2:
                        key = 14;
                        break;
                    case 3:
                        key = 78;
                        break;
                    default:
                        key = 69;
                        break;
                }
                charArray[i] = (char) (c ^ key);
                i++;
            } while (i < length);
            decoded[n] = new String(charArray).intern();
        }
        strings = decoded;
    }

    private ScanResultReceiver(BaseLocator baseLocator) {
        this.locator = baseLocator;
    }

    /**
     * The byte parameter only selects this package-visible constructor and is not read.
     */
    ScanResultReceiver(BaseLocator baseLocator, byte ignored) {
        this(baseLocator);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (this.locator.noWifiScan && BaseLocator.canUseWifi(this.locator.context)) {
            if (this.locator.locateStage == 2) {
                String action = intent.getAction();
                if (strings[2].equals(action)) {
                    // A queued 5 is removed first so that only one stays pending. If more than
                    // 4000 ms have passed since lastScanTime, message 5 is delayed by 4000 ms;
                    // otherwise it is sent at once. For example, 5000 ms elapsed gives a 4000 ms
                    // delay, while 1500 ms gives an immediate send.
                    this.locator.handler.removeMessages(5);
                    if (System.currentTimeMillis() - this.locator.lastScanTime > 4000) {
                        this.locator.handler.sendEmptyMessageDelayed(5, 4000);
                    } else {
                        this.locator.handler.sendEmptyMessage(5);
                    }
                } else if (this.locator.scanStarted) {
                    // The extra defaults to 4 when absent, so an intent without it never matches 2
                    // or 3.
                    if (strings[1].equals(action) && intent.getIntExtra(strings[0], 4) == 2) {
                        this.locator.running = true;
                        BaseLocator.callbackForWifi(this.locator, false);
                        Logger.logInfo();
                    }
                }
            }
        } else if (intent.getIntExtra(strings[0], 4) == 3) {
            boolean startScan = this.locator.wifiHelper.getWifiManager().startScan();
            long startTime = System.currentTimeMillis();
            // Polls for scan results for up to 10 seconds
            while (startScan && intent.getIntExtra(strings[0], 4) == 3) {
                try {
                    List<ScanResult> scanResults = this.locator.wifiHelper.getWifiManager().getScanResults();
                    // Null or empty results repeat the poll at once, with no sleep, until 10000 ms
                    // have passed. After that, whatever toJsonArray builds, possibly empty, is
                    // stored.
                    if (scanResults == null || scanResults.size() == 0) {
                        if (System.currentTimeMillis() - startTime <= 10000) {
                            continue;
                        }
                        this.locator.wifiJson = this.locator.wifiHelper.toJsonArray();
                        this.locator.context.unregisterReceiver(this.locator.wifiReceiver);
                        if (!this.locator.noWifiScan) {
                            this.locator.startLocating();
                        }
                        return;
                    }
                } catch (Exception e) {
                    Logger.logException();
                    return;
                }
                this.locator.wifiJson = this.locator.wifiHelper.toJsonArray();
                this.locator.context.unregisterReceiver(this.locator.wifiReceiver);
                if (!this.locator.noWifiScan) {
                    this.locator.startLocating();
                }
                // Clearing startScan ends the loop after results have been stored once.
                startScan = false;
            }
        }
    }
}
