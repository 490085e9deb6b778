// Stand-in for IGAWorks' com.igaworks.IgawCommon (ad tracking SDK, not served by the Maven
// registry): a plain stand-in that tracks nothing and only notes the calls in the log.
package com.igaworks;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

public final class IgawCommon {
    private static final String TAG = "IgawCommon";

    private IgawCommon() {
    }

    public static void autoSessionTracking(Application application) {
        Log.d(TAG, "autoSessionTracking: no ad tracking in this build");
    }

    public static void registerReferrer(Activity activity) {
        Log.d(TAG, "registerReferrer: no ad tracking in this build");
    }
}
