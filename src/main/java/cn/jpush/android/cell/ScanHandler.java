/*
 * Drives the sampling step of a BaseLocator through messages posted to this handler. Message 1
 * resets the best sample and falls into message 2. While the locator is at stage 2, message 2
 * keeps the cell JSON with the highest signal level and reposts itself every 600 ms. Message 5
 * ends stage 2: it cancels pending 2 and 10 messages, moves the locator to stage 3, stores the
 * best cell sample and any Wi-Fi list, and reports through callbackForCellOrWifi. Message 10, at
 * stage 1, compares stored cell data with the current cells and then reschedules, reports or
 * advances the locator.
 */
package cn.jpush.android.cell;

import android.os.Handler;
import android.os.Message;

import cn.jpush.android.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

final class ScanHandler extends Handler {
    private static final String[] strings;
    /**
     * Cell JSON with the highest level seen since the last message 1; null until a sample beats
     * bestScore.
     */
    private JSONArray bestCells;
    /**
     * After a reset only a level above Float.MIN_VALUE, the smallest positive float, is kept, so
     * levels of zero or below are never recorded.
     */
    private float bestScore;
    BaseLocator locator;

    // XOR-decodes the obfuscated string table
    static {
        String[] encoded = {"", "", "", "", "", ""};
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
                        key = 52;
                        break;
                    case 1:
                        key = 110;
                        break;
                    case 2:
                        key = 106;
                        break;
                    case 3:
                        key = 115;
                        break;
                    default:
                        key = 127;
                        break;
                }
                charArray[i] = (char) (c2 ^ key);
                i++;
            } while (i < length);
            decoded[n] = new String(charArray).intern();
        }
        strings = decoded;
    }

    @Override
    public final void handleMessage(Message message) {
        boolean sameStation;
        // Messages still queued for a handler the locator has replaced do nothing, because of this
        // check.
        if (this.locator.handler == this) {
            switch (message.what) {
                case 1:
                    this.bestCells = null;
                    this.bestScore = Float.MIN_VALUE;
                    // falls through to take a new sample
                case 2:
                    // The loop lasts only while the stage is 2; message 5 removes the pending 2
                    // and moves the stage to 3, so no further sample is posted.
                    if (this.locator.locateStage == 2) {
                        JSONArray cells = this.locator.cellCollector.getCellInfoJson();
                        float level = this.locator.cellCollector.getSignalLevel();
                        // Example: samples at levels 0.4, 0.7 and 0.5 leave bestScore at 0.7 and
                        // keep the cells from the second sample.
                        if (cells != null && level > this.bestScore) {
                            this.bestCells = cells;
                            this.bestScore = level;
                        }
                        sendEmptyMessageDelayed(2, 600);
                        return;
                    }
                    return;
                case 5:
                    if (this.locator.locateStage == 2) {
                        // Pending 2 and 10 messages are cleared before the stage changes, so
                        // neither the sampling loop nor the change check runs afterwards.
                        removeMessages(2);
                        removeMessages(10);
                        BaseLocator.updateLocateStage(this.locator, 3);
                        if (this.locator.cellCollector.isGsm()) {
                            this.locator.cellCollector.getNeighboringCells();
                        }
                        this.locator.cellCollector.getBaseStationId();
                        JSONArray wifiArray = null;
                        if (this.locator.wifiHelper.isWifiEnabled()) {
                            wifiArray = this.locator.wifiHelper.toJsonArray();
                        }
                        // Only a sample that passed the level test is stored; otherwise the
                        // locator's cached cell JSON keeps its earlier value.
                        if (this.bestCells != null) {
                            new StringBuilder(strings[3]).append(this.bestCells.toString()).toString();
                            Logger.logDebug();
                            this.locator.setCachedCellJson(this.bestCells);
                        }
                        if (wifiArray != null) {
                            new StringBuilder(strings[5]).append(wifiArray.toString()).toString();
                            Logger.logDebug();
                            this.locator.setWifiJson(wifiArray);
                        }
                        // This branch always reports, even when neither a cell nor a Wi-Fi sample
                        // was stored.
                        BaseLocator.callbackForCellOrWifi(this.locator, strings[0]);
                        return;
                    }
                    return;
                case 10:
                    // The check runs only at stage 1 with no Wi-Fi step pending. Non-GSM networks
                    // compare pendingCount with the current base station id. GSM networks compare
                    // the stored cellIds with the current neighbouring cells.
                    if (this.locator.locateStage == 1 && !this.locator.wifiPending) {
                        if (!this.locator.cellCollector.isGsm()) {
                            if (this.locator.pendingCount != this.locator.cellCollector.getBaseStationId()) {
                                sameStation = false;
                            } else {
                                sameStation = true;
                            }
                            // A different id schedules another check after BaseLocator.timeoutMs;
                            // the same id falls through to advanceLocating.
                            if (!sameStation) {
                                sendEmptyMessageDelayed(10, BaseLocator.timeoutMs);
                                return;
                            }
                        } else if (this.locator.cellIds != null) {
                            // An empty stored list, like a null one, ends the check with no
                            // reschedule and no advance.
                            if (this.locator.cellIds.length == 0) {
                                return;
                            }
                            int[] neighbors = this.locator.cellCollector.getNeighboringCells();
                            // With no neighbours, nothing is reported and control falls through to
                            // advanceLocating.
                            if (neighbors != null && neighbors.length != 0) {
                                // A different first entry reports strings[1] and then advances. A
                                // matching first entry compares the lists and returns without
                                // advancing.
                                if (this.locator.cellIds[0] == neighbors[0]) {
                                    // Only even indexes are taken. For example, cellIds
                                    // {11,a,12,b,13,c} and neighbours {11,x,13,y,14,z} give
                                    // [11,12,13] and [11,13,14].
                                    List cellList = new ArrayList(this.locator.cellIds.length / 2);
                                    List neighborList = new ArrayList(neighbors.length / 2);
                                    int i = 0;
                                    int length = this.locator.cellIds.length;
                                    while (i < length) {
                                        cellList.add(Integer.valueOf(this.locator.cellIds[i]));
                                        i += 2;
                                    }
                                    int j = 0;
                                    int neighborLength = neighbors.length;
                                    while (j < neighborLength) {
                                        neighborList.add(Integer.valueOf(neighbors[j]));
                                        j += 2;
                                    }
                                    int matched = 0;
                                    Iterator it = cellList.iterator();
                                    while (it.hasNext()) {
                                        if (neighborList.contains(it.next())) {
                                            matched++;
                                        }
                                    }
                                    // In that example matched is 2, dropped is 1 and added is 1;
                                    // 1+1 > 2 is false, so nothing is reported.
                                    int dropped = cellList.size() - matched;
                                    int added = neighborList.size() - matched;
                                    if (dropped + added > matched) {
                                        // The int given to this StringBuilder constructor is an
                                        // initial capacity, not text, so the report starts with
                                        // strings[4], then added, strings[2] and matched.
                                        StringBuilder reason = new StringBuilder(dropped);
                                        reason.append(strings[4]);
                                        reason.append(added).append(strings[2]);
                                        reason.append(matched);
                                        BaseLocator.callbackForCellOrWifi(this.locator, reason.toString());
                                    }
                                    return;
                                }
                                BaseLocator.callbackForCellOrWifi(this.locator, strings[1]);
                            }
                        } else {
                            return;
                        }
                        this.locator.advanceLocating();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
