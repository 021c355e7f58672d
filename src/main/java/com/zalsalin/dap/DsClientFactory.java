/*
 * Chooses a DS client wrapper by probing which client class the platform can load:
 * android.dolby.DsClient first, then android.media.dolby.DolbySurroundClient, then
 * android.media.dolby.DsClient. The wrapper matching the first class that loads is built.
 * isDsClientAvailable runs the same three probes in the same order.
 */
package com.zalsalin.dap;

import android.content.Context;
import android.util.Log;

final class DsClientFactory {

    private static final String TAG = "DsClientFactory";

    private DsClientFactory() { }

    public static IDsClient createDsClient(Context context,DsClientEventListener listener) {

        IDsClient instance = null;

        // The first class that loads wins. If none loads, createDsClient returns null, so callers
        // should check isDsClientAvailable or the result.
        if (load("android.dolby.DsClient")) {
            // 1.3+ SDK available
            instance = new DsClient13Wrapper(context, listener);
        } else if (load("android.media.dolby.DolbySurroundClient")) {
            // 0.7 SDK available
            instance = new DsClient07Wrapper(context, listener);
        } else if (load("android.media.dolby.DsClient")) {
            // 1.0 SDK available
            instance = new DsClient10Wrapper(context, listener);
        }


        return instance;
    }

    public static boolean isDsClientAvailable() {
        if (load("android.dolby.DsClient")) {
            return true;
        } else if (load("android.media.dolby.DolbySurroundClient")) {
            return true;
        } else if (load("android.media.dolby.DsClient")) {
            return true;
        }
        return false;
    }

    /**
     * Class.forName also initializes the class it finds. Any Exception, such as
     * ClassNotFoundException, maps to false.
     */
    private static boolean load(String className) {
        boolean loaded;
        try {
            Class.forName(className);
            Log.d(TAG, "DsClient is " + className);
            loaded = true;
        } catch (Exception e) {
            DLog.d(TAG, "Exception finding + '" + className + "' : " + e.getMessage() );
            loaded = false;
        }
        return loaded;
    }
}
