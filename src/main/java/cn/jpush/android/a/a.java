/*
 * Holds one CDMA base-station record and turns it into text and JSON. The record covers station,
 * country, network and system ids, a label and two coordinate fields. Callers fill it through the
 * setters. toString then formats all seven fields through the pattern z, which is built when the
 * class loads, and b() parses that text back as a JSON object inside a one-element array.
 */
package cn.jpush.android.a;

import cn.jpush.android.util.x;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class a
{
    private static final String z;

    static {
        // XOR-decodes the embedded string
        final char[] c = "".toCharArray();
        // Each character is XORed with a key chosen by its position modulo 5, so positions 0, 5
        // and 10 share the first key.
        int index = 0;
        int i = c.length;
        if (i <= 1 || i > index) {
            do {
                int value0=0;
                switch (index % 5) {
                    case 0: {
                        value0=76;
                        break;
                    }
                    case 1: {
                        value0=90;
                        break;
                    }
                    case 2: {
                        value0=101;
                        break;
                    }
                    case 3: {
                        value0 = 26;
                        break;
                    }
                    default: {
                        value0 = 45;
                        break;
                    }
                }
                c[index] = (char) (value0 ^ (int) c[index]);
                ++index;
            }while (i > index);
        }
        z = new String(c).intern();
    }

    // base station id
    private int a;

    // mobile country code
    private int b;

    // network id
    private int d;

    private double f;

    private double g;

    // system id
    private int    c;

    /**
     * Label written by a(String) and placed fifth in the formatted text.
     */
    private String e;

    public final int a() {
        return a;
    }

    public final void a(int baseStationId) {
        this.a = baseStationId;
    }

    public final void a(String label) {
        this.e = label;
    }

    /**
     * Relies on toString producing JSON object text. If parsing throws, the method returns null
     * rather than an empty array, so callers must handle null.
     */
    public final JSONArray b()
    {
        JSONArray arr = null;
        try
        {
            arr = new JSONArray();
            JSONObject obj;
            obj = new JSONObject(this.toString());
            arr.put(obj);
        }
        catch (JSONException e)
        {
            a.class.getSimpleName();
            e.getMessage();
            x.f();
            arr = null;
        }
        return arr;
    }

    public final void b(int mcc) {
        this.b = mcc;
    }

    public final void c(int systemId) {
        this.c = systemId;
    }

    public final void d(int networkId) {
        this.d = networkId;
    }

    public String toString() {
        String s = "";
        try {
            // The argument order a, b, d, c, e, f, g must match the placeholders of z. Any
            // formatting exception is swallowed and the empty string is returned.
            s = String.format(z, new Object[] { a, b, d, c, e, f, g });

        } catch (Exception e) {

        }
        return s;
    }
}
