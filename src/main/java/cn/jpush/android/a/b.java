/*
 * Reads the phone's serving-cell and neighbouring-cell data from TelephonyManager and exposes it
 * as ids, int pairs and JSON arrays. The constructor sets n and registers h only when the check on
 * z[8] passes, and every other method reads n. j() refreshes the cached GSM fields (cell id, area
 * code, country and network codes) and the CDMA fields, and the getters call it while the flag o
 * is false. d() pairs cell ids with signal values, and c() turns up to three pairs into JSON
 * records, or swaps them for one CDMA record when a CDMA cell is known. h() and b() build that
 * CDMA record as an a instance, appending it to q.
 */
package cn.jpush.android.a;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import cn.jpush.android.util.x;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class b
{
    /**
     * Holds the 14 strings decoded below: a check argument, a system service name, six JSON keys,
     * a record label and five method names used for reflective lookup.
     */
    private static final String[] z;

    static {

        // Fills the 14 slots in order. decryptIndex starts at -1, so the default case stores slot
        // 0, and each numbered case stores the next slot and advances both counters. Case 12
        // stores slot 13, publishes the array and leaves the outer loop.
        String[] array = new String[14];
        int decryptIndex = -1;
        int decodeIndex = 0;
        String v = "";
        decode:
        while (true) {
            char[] c = v.toCharArray();
            int length = c.length;
            int index = 0;
            // strings longer than one char skip the first decode pass
            boolean decoded = length > 1;
            // When decoded is false, the loop XORs c[index] with a key picked by index modulo 5
            // and advances. When it is true, the loop stops once index reaches length, so for
            // strings longer than one char every character is still XORed exactly once.
            while (true) {
                if (!decoded) {
                    int value = 0;
                    switch (index % 5) {
                        case 0: {
                            value = 73;
                            break;
                        }
                        case 1: {
                            value = 122;
                            break;
                        }
                        case 2: {
                            value = 122;
                            break;
                        }
                        case 3: {
                            value = 111;
                            break;
                        }
                        default: {
                            value = 122;
                            break;
                        }
                    }
                    c[index] = (char)((int)c[index] ^ value);
                    index++;
                    decoded = true;
                    continue;
                }
                if (length <= index) {
                    break;
                }
                decoded = false;
            }
            v = new String(c).intern();
            switch (decryptIndex) {
                case 0: {
                    array[decodeIndex] = v;

                    decryptIndex = 1;
                    decodeIndex = 2;
                    v = "";
                    break;
                }
                case 1: {
                    array[decodeIndex] = v;

                    decryptIndex = 2;
                    decodeIndex = 3;
                    v = "";
                    break;
                }
                case 2: {
                    array[decodeIndex] = v;

                    decryptIndex = 3;
                    decodeIndex = 4;
                    v = "";
                    break;
                }
                case 3: {
                    array[decodeIndex] = v;

                    decryptIndex = 4;
                    decodeIndex = 5;
                    v = "";
                    break;
                }
                case 4: {
                    array[decodeIndex] = v;

                    decryptIndex = 5;
                    decodeIndex = 6;
                    v = "";
                    break;
                }
                case 5: {
                    array[decodeIndex] = v;

                    decryptIndex = 6;
                    decodeIndex = 7;
                    v = "";
                    break;
                }
                case 6: {
                    array[decodeIndex] = v;

                    decryptIndex = 7;
                    decodeIndex = 8;
                    v = "";
                    break;
                }
                case 7: {
                    array[decodeIndex] = v;

                    decryptIndex = 8;
                    decodeIndex = 9;
                    v = "";
                    break;
                }
                case 8: {
                    array[decodeIndex] = v;

                    decryptIndex = 9;
                    decodeIndex = 10;
                    v = "";
                    break;
                }
                case 9: {
                    array[decodeIndex] = v;

                    decryptIndex = 10;
                    decodeIndex = 11;
                    v = "";
                    break;
                }
                case 10: {
                    array[decodeIndex] = v;

                    decryptIndex = 11;
                    decodeIndex = 12;
                    v = "";
                    break;
                }
                case 11: {
                    array[decodeIndex] = v;

                    decryptIndex = 12;
                    decodeIndex = 13;
                    v = "";
                    break;
                }
                case 12: {
                    array[decodeIndex] = v;
                    z = array;
                    break decode;
                }
                default: {
                    array[decodeIndex] = v;

                    decryptIndex = 0;
                    decodeIndex = 1;
                    v = "";
                    break;
                }
            }
        }
    }

    // whether a CDMA cell has been located
    private boolean d;

    // mobile country code
    private int     j;

    // mobile network code
    private int     k;

    // location area code
    private int     f;

    // cell id
    private int c;

    // last reported signal strength
    int a_3;

    // set once the cell info has been read
    boolean o;

    // whether the current cell is a GSM cell
    private boolean e;

    /**
     * Text of the most recent CDMA record, written by j() and h().
     */
    private String p;

    /**
     * Receives one a record on every successful CDMA read in j(), h() or b().
     */
    private ArrayList<a> q = new ArrayList<>();

    /**
     * Set only in the constructor, and only when the check on z[8] passes.
     */
    private TelephonyManager n;

    /**
     * Listener registered on n for both signal-strength and cell-location events.
     */
    private PhoneStateListener h;

    // base station latitude
    private double g;

    // base station longitude
    private double i;

    // system id
    private int    m;

    // base station id
    private int    b;

    // network id
    private int    l;

    /**
     * The OR of the two LISTEN flags asks for both kinds of callback on the single listener h.
     */
    public b(Context context)
    {

        if (cn.jpush.android.util.a.c(context, z[8]))
        {
            h = new c(this);
            n = ((TelephonyManager)context.getSystemService(z[7]));
            n.listen(h, PhoneStateListener.LISTEN_SIGNAL_STRENGTH | PhoneStateListener.LISTEN_CELL_LOCATION);
        }
    }

    /**
     * Clears o whatever value is passed, so the next getter call rereads the cell through j().
     * Always returns false.
     */
    static boolean access$3900(b collector, boolean value) {
        collector.o = false;
        return false;
    }

    /**
     * Returns the cached serving cell id, refreshing first while o is false. A result of 0 means
     * no accepted GSM cell id.
     */
    private int i() {
        if (!o) {
            j();
        }
        return c;
    }

    /**
     * Resets the GSM fields and both type flags first, so a failed or partial read leaves zeros
     * instead of values from an earlier call. The CDMA fields g, i, m, b and l are not reset.
     */
    private void j()
    {
        this.e = false;
        d = false;
        c =  0;
        f =  0;
        j =  0;
        k =  0;
        CellLocation cellLocation = n.getCellLocation();
        // With a null CellLocation every reset field keeps its zero value.
        if (cellLocation != null)
        {
            if (n.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM)
            {
                if (cellLocation instanceof GsmCellLocation)
                {
                    this.e = true;
                    int cid = ((GsmCellLocation)cellLocation).getCid();
                    // Non-positive ids and 0xffff (65535) are rejected, leaving c and f at 0 while
                    // e is still true.
                    if (cid > 0 && cid != 0xffff)
                    {
                        c =  cid;
                        f =  ((GsmCellLocation)cellLocation).getLac();
                    }
                }
            }
            try {
                String operator = n.getNetworkOperator();
                int length = operator.length();
                // Only a five-character operator is split, as a 3-digit country code and a 2-digit
                // network code: "31026" gives j=310 and k=26. Other lengths leave both at 0.
                if (length == 5) {
                    j = Integer.parseInt(operator.substring(0, 3));
                    k = Integer.parseInt(operator.substring(3, length));
                }

                if (n.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                    if ((cellLocation instanceof CdmaCellLocation) && cellLocation != null) {

                        // The CDMA API reports coordinates in quarter arc-seconds, so dividing by
                        // 14400 (4 × 3600) gives degrees; for example, 1440000 becomes 100.0.
                        g = ((CdmaCellLocation) cellLocation).getBaseStationLatitude() / 14400D;
                        this.i = ((CdmaCellLocation) cellLocation).getBaseStationLongitude() / 14400D;
                        m = ((CdmaCellLocation) cellLocation).getSystemId();
                        b = ((CdmaCellLocation) cellLocation).getBaseStationId();
                        l = ((CdmaCellLocation) cellLocation).getNetworkId();

                        x.d();
                        x.d();
                        x.d();

                        // The country code is parsed from the first three operator characters only
                        // when the operator has at least three.
                        a record = new a();
                        record.a(b);
                        record.d(l);
                        record.c(m);
                        if (operator != null && operator.length() >= 3) {
                            record.b(Integer.parseInt(operator.substring(0, 3)));
                        }

                        // Labels the record with z[6], queues it in q and keeps its text in p.
                        record.a(z[6]);
                        q.add(record);
                        x.c();
                        p = record.toString();
                        d =  true;
                    } else {
                        // read the CDMA values reflectively from other CellLocation types
                        Class cl = cellLocation.getClass();
                        // For CellLocation types other than CdmaCellLocation, the five values are
                        // fetched by the method names z[12], z[10], z[11], z[13] and z[9]. A
                        // missing method or a non-Integer result throws into the catch, so d stays
                        // false, but fields assigned before the failure keep their new values.
                        Method e = cl.getMethod(z[12], new Class[0]);

                        Method e1 = cl.getMethod(z[10], new Class[0]);

                        Method e2 = cl.getMethod(z[11], new Class[0]);

                        this.b =  ((Integer) e.invoke(cellLocation, new Object[0])).intValue();

                        m =  ((Integer) e1.invoke(cellLocation, new Object[0])).intValue();

                        l =  ((Integer) e2.invoke(cellLocation, new Object[0])).intValue();

                        Method e3 = cl.getMethod(z[13], new Class[0]);

                        Method e4 = cl.getMethod(z[9], new Class[0]);

                        // These coordinates are stored as returned, without the 14400 division
                        // used in the branch above.
                        g =  ((Integer) e3.invoke(cellLocation, new Object[0])).intValue();

                        this.i =  ((Integer) e4.invoke(cellLocation, new Object[0])).intValue();

                        d =  true;
                    }
                }
            } catch (Exception ex) {
                // A parse or reflection failure is absorbed here, so j() itself does not throw
                // from this block.
                x.j();
            }
        }
    }

    /**
     * Re-reads the CDMA cell without the reset that j() performs. Returns the record text, or null
     * when the phone is not CDMA, the location is not a CdmaCellLocation, or anything throws.
     */
    private String h() {
        CellLocation cellLocation = n.getCellLocation();
        String cdmaInfo = null;
        try {
            String operator = n.getNetworkOperator();
            int length = operator.length();
            if (length == 5) {
                j = Integer.parseInt(operator.substring(0, 3));
                k = Integer.parseInt(operator.substring(3, length));
            }
            if (n.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                // Marks the data as read for any CDMA phone, so the getters skip j() until
                // access$3900 clears o.
                o = true;
                if ((cellLocation instanceof CdmaCellLocation) && cellLocation != null) {

                    g = ((CdmaCellLocation)cellLocation).getBaseStationLatitude() / 14400D;
                    this.i = ((CdmaCellLocation)cellLocation).getBaseStationLongitude() / 14400D;
                    m = ((CdmaCellLocation)cellLocation).getSystemId();
                    b = ((CdmaCellLocation)cellLocation).getBaseStationId();
                    l = ((CdmaCellLocation)cellLocation).getNetworkId();

                    x.d();
                    x.d();
                    x.d();
                    a record = new a();
                    record.a(b);
                    record.d(l);
                    record.c(m);
                    // The substring is taken without a length check; a shorter operator throws,
                    // and the method returns null.
                    record.b(Integer.parseInt(operator.substring(0, 3)));

                    record.a(z[6]);
                    q.add(record);
                    x.c();
                    cdmaInfo = record.toString();
                    p = cdmaInfo;
                    return p;

                }

            }
        } catch (Exception e) {

        }
        return cdmaInfo;
    }

    /**
     * Returns the CDMA base station id. j() does not reset b, so without a CDMA read it keeps its
     * last value, 0 at first.
     */
    public final int a() {
        if (!o) {
            j();
        }
        return b;
    }

    /**
     * True when j() saw a GsmCellLocation on a GSM phone, even if its cid was rejected.
     */
    public final boolean f() {
        if (!o) {
            j();
        }
        return e;
    }

    /**
     * True only after a successful CDMA read inside j(); h() and b() never set d.
     */
    public final boolean e() {
        if (!o) {
            j();
        }
        return d;
    }

    /**
     * On a GSM phone with no CDMA cell, calls d() for its refresh side effects. The returned value
     * is the same constant on every path.
     */
    public final float g()
    {
        if (!e())
        {
            if (f())
            {
                d();
            }
        }
        return 1.0653532E09F;
    }

    /**
     * Builds up to three JSON cell records from the pairs returned by d(). Each record gets a cell
     * id, the cached area, country and network codes, a signal in dBm, and 0 under z[4].
     */
    public final JSONArray c()
    {
        JSONArray cellsJson = new JSONArray();
        int[] cells = d();

        double filterLac = 0;
        int filterMcc = 0;
        int filterMnc = 0;

        if (!o) { j(); }
        filterLac = f;
        if (!o) { j(); }
        filterMcc = this.j;
        if (!o) { j(); }
        filterMnc = this.k;

        // d() returns an empty array when there is no cell id and a one-element array when there
        // are no neighbours. Both are replaced by the cached id with -60, which lies outside
        // 0..31, so its signal becomes 0.
        if (cells == null || cells.length < 2)
        {
            cells = new int[] { this.c, -60 };
        }
        // i <= 4 caps the output at three pairs (i = 0, 2, 4). Reading i + 1 stays in range
        // because every array reaching this loop has even length.
        for (int i = 0; i < cells.length && i <= 4; i += 2)
        {
            int asu = cells[i + 1];
            int signaldbm = 0;
            // Converts an ASU reading to dBm as -113 + 2 × ASU; for example, ASU 25 gives -63.
            // Values outside 0..31 give 0.
            if (asu >= 0 && asu <= 31)
            {
                signaldbm = -113 + asu * 2;
            }
            try
            {
                JSONObject jobj = new JSONObject();
                jobj.put(z[5], cells[i]);
                jobj.put(z[3], filterLac);
                jobj.put(z[2], filterMcc);
                jobj.put(z[1], filterMnc);
                jobj.put(z[0], signaldbm);
                jobj.put(z[4], 0);
                cellsJson.put(jobj);
            }
            catch (Exception e)
            {

                e.getMessage();

                x.f();
            }
        }
        // When a CDMA cell is known, the GSM records are dropped and replaced by the single record
        // from h(). If h() returns null, they stay.
        if (e())
        {
            try
            {
                String cdma = h();
                if (cdma != null) {
                    JSONObject cdmaCell = new JSONObject(cdma);
                    cellsJson = new JSONArray().put(cdmaCell);
                }
            } catch (JSONException e) {

            }

        }
        return cellsJson;
    }

    /**
     * Performs the same CDMA read as h() but returns the record through a.b() as a one-element
     * array and leaves p untouched. Returns null for non-CDMA phones, other location types or any
     * exception.
     */
    public final JSONArray b() {
        CellLocation cellLocation = n.getCellLocation();
        try {
            String operator = n.getNetworkOperator();
            int length = operator.length();
            if (length == 5) {
                j = Integer.parseInt(operator.substring(0, 3));
                k = Integer.parseInt(operator.substring(3, length));
            }

            if (n.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                o = true;
                if ((cellLocation instanceof CdmaCellLocation) && cellLocation != null) {

                    g = ((CdmaCellLocation) cellLocation).getBaseStationLatitude() / 14400D;
                    this.i = ((CdmaCellLocation)cellLocation).getBaseStationLongitude() / 14400D;
                    m = ((CdmaCellLocation)cellLocation).getSystemId();
                    b = ((CdmaCellLocation)cellLocation).getBaseStationId();
                    l = ((CdmaCellLocation)cellLocation).getNetworkId();

                    x.d();
                    x.d();
                    x.d();
                    a record = new a();
                    record.a(b);
                    record.d(l);
                    record.c(m);
                    record.b(Integer.parseInt(operator.substring(0, 3)));
                    record.a(z[6]);
                    q.add(record);
                    return record.b();

                }

            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Returns [cellId, signal, cellId, signal, ...] with the serving cell first. The serving cell
     * uses a_3 as its signal, and each neighbour uses its RSSI.
     */
    public final int[] d()
    {

        int i = i();
        if (i == 0) {
            return new int[0];
        }

        List<NeighboringCellInfo> neighbors = this.n.getNeighboringCellInfo();
        if ((neighbors == null) || (neighbors.size() == 0))
        {
            // Without neighbours, only the id is returned, with no signal entry; c() treats this
            // length-1 result as missing.
            return new int[] { i() };
        }

        // pairs of cell id and signal strength, current cell first
        int[] output = new int[2 + neighbors.size() * 2];
        int index = 0;

        output[(index++)] = i();
        output[(index++)] = this.a_3;
        Iterator<NeighboringCellInfo> neighborIterator = neighbors.iterator();
        while (neighborIterator.hasNext())
        {
            NeighboringCellInfo neighbor = neighborIterator.next();

            int currentCid = neighbor.getCid();
            // Neighbours with a non-positive id or id 65535 are skipped, so output may end with
            // unused slots.
            if ((currentCid <= 0) || (currentCid == 65535)) {
                continue;
            }
            output[(index++)] = currentCid;
            output[(index++)] = neighbor.getRssi();
        }

        // Trims to the filled length: with three neighbours and one skipped, output has 8 slots
        // but result keeps 6.
        i = index;
        int[] result = new int[i];
        System.arraycopy(output, 0, result, 0, i);
        return result;
    }

}
