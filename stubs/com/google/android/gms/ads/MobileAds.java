// Plain stand-in for the Google Mobile Ads SDK entry point (no network): ads fill only after a test's setTestFill(true).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    private static boolean testFill;
    private static boolean testSilent;

    /**
     * Only logs here, while the SDK starts itself up; no load in these classes needs this call
     * first.
     */
    public static void initialize(Context context, String appId) {
        Log.i("MobileAds", "stand-in initialised for " + appId);
    }

    /** Test-only: true makes every later load fill, false (the default) makes every load fail with code 3. */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    /** Test-only: true leaves every later load without any answer, as when the network never replies. */
    public static void setTestSilent(boolean silent) {
        testSilent = silent;
    }

    static boolean silent() {
        return testSilent;
    }

    static boolean fills() {
        return testFill;
    }
}
