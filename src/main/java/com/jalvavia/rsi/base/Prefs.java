/*
 * Lists the stored preferences, three strings and a firstScan flag, which Prefs_ reads and writes.
 */
package com.jalvavia.rsi.base;

public interface Prefs {
    String lastResult();
    String deviceUuid();
    String apiKey();

    boolean firstScan();
}
