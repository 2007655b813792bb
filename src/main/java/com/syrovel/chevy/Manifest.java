/*
 * Constants for the app's custom push-message permission name and a location-service permission
 * name.
 */
package com.syrovel.chevy;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.syrovel.chevy.permission.JPUSH_MESSAGE";
        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
    }
}
