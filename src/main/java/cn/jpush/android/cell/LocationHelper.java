/*
 * Tracks the device's position through Android's LocationManager. startUpdates picks the best
 * enabled provider for fine accuracy at low power, seeds state from that provider's last known fix
 * through updateLocation, and then registers a listener built around this object. updateLocation
 * stores latitude, longitude and the wall-clock time of the fix, and formats a text summary that
 * getLocationText returns. stopUpdates removes the same listener instance that startUpdates
 * registered.
 */
package cn.jpush.android.cell;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import cn.jpush.android.util.Logger;

public final class LocationHelper {
    private static final String[] strings;
    /**
     * Latest coordinates in degrees; they stay 0.0 until a non-null location arrives, and a later
     * null location leaves them unchanged.
     */
    public double latitude;
    public double longitude;
    /**
     * Wall-clock milliseconds of the last fix that reached updateLocation; 0 until then.
     */
    private long lastFixTime;
    private Context context;
    private LocationManager locationManager;
    /**
     * Null until the first updateLocation call; set to empty when a null location arrives or
     * formatting throws.
     */
    private String locationText;
    private Location lastLocation;
    /**
     * A single listener instance is kept for the object's life, so removeUpdates in stopUpdates
     * matches what requestLocationUpdates received.
     */
    private final LocationListener listener = new LocationUpdateListener(this);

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
                        key = 37;
                        break;
                    case 1:
                        key = 4;
                        break;
                    case 2:
                        key = 54;
                        break;
                    case 3:
                        key = 24;
                        break;
                    default:
                        key = 71;
                        break;
                }
                charArray[i] = (char) (c2 ^ key);
                i++;
            } while (i < length);
            decoded[n] = new String(charArray).intern();
        }
        strings = decoded;
    }

    /**
     * The manager is looked up once here by a service name from the string table and reused by
     * every other method.
     */
    public LocationHelper(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) this.context.getSystemService(strings[0]);
    }

    /**
     * For a non-null location, five values (latitude, longitude, altitude, bearing and accuracy)
     * are formatted with the pattern from the string table, and the method returns early. If the
     * format call throws, the coordinates and time have already been set, so they keep the new fix
     * while the text falls through and is cleared.
     */
    final void updateLocation(Location location) {
        if (location != null) {
            try {
                this.latitude = location.getLatitude();
                this.longitude = location.getLongitude();
                this.lastFixTime = System.currentTimeMillis();
                this.locationText = String.format(strings[1], Double.valueOf(this.latitude), Double.valueOf(this.longitude), Double.valueOf(location.getAltitude()), Float.valueOf(location.getBearing()), Float.valueOf(location.getAccuracy()));
                return;
            } catch (Exception e) {
                e.getMessage();
                Logger.logError();
            }
        }
        this.locationText = "";
    }

    /**
     * Checks only the one provider named in the string table, which need not be the provider
     * startUpdates chooses.
     */
    public final boolean isEnabled() {
        return this.locationManager.isProviderEnabled(strings[2]);
    }

    public final void startUpdates() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // Passing true limits the choice to providers that are currently enabled.
        String bestProvider = this.locationManager.getBestProvider(criteria, true);
        this.lastLocation = this.locationManager.getLastKnownLocation(bestProvider);
        // Seeding from the last known fix gives callers a value before the first update arrives.
        if (this.lastLocation != null) {
            updateLocation(this.lastLocation);
        }
        // Updates are requested at most every 2000 ms and only after a move of at least 10 metres.
        this.locationManager.requestLocationUpdates(bestProvider, 2000, 10.0f, this.listener);
    }

    public final void stopUpdates() {
        this.locationManager.removeUpdates(this.listener);
    }

    public final String getLocationText() {
        return this.locationText;
    }

    public final long getLastFixTime() {
        return this.lastFixTime;
    }
}
