/*
 * Single callback, onCheckIn, which Realstep's init stores.
 */
package com.jalvavia.rsi;

public interface CheckInListener {
    void onCheckIn();
}
