/*
 * Receives the answer of Realstep.requestLocate on the main thread: onSuccess with the fix, or
 * onFailure when none could be had. A class with empty bodies, so callers override only what
 * they need.
 */
package com.jalvavia.rsi.vo;

import android.location.Location;

public class LocateResultReceiver {
    public void onSuccess(Location location) {
    }

    public void onFailure() {
    }
}
