/*
 * The SDK's own store (Prefs_: file "Prefs", keys apiKey and deviceUuid) under the names Realstep
 * and SpotService.locateOnce use, so the device uuid registration stores is the one locateOnce
 * reads. Not the host app's utils.AppPreferences.
 */
package com.jalvavia.rsi.base;

import android.content.Context;

public class AppPreferences {
    private final Prefs_ prefs;

    private AppPreferences(Context context) {
        prefs = new Prefs_(context);
    }

    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context);
    }

    public String getApiKey() {
        return prefs.apiKey().get();
    }

    public void setApiKey(String apiKey) {
        prefs.apiKey().put(apiKey == null ? "" : apiKey);
    }

    public String getDeviceUuid() {
        return prefs.deviceUuid().get();
    }
}
