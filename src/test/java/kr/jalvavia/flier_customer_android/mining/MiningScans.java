/*
 * Builds Wi-Fi scan results and delivers them as the device does, with results first and then the
 * SCAN_RESULTS_AVAILABLE broadcast, and drives Robolectric's main-looper clock. Tests call aps to
 * build a list, deliver to push it one or more times, and advance or awaitAdvancing to let delayed
 * work and timers run.
 */
package kr.jalvavia.flier_customer_android.mining;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import org.robolectric.RuntimeEnvironment;

/** Wi-Fi scans delivered as the device would (scan results, then the broadcast), and a clock to move. */
final class MiningScans {
    private MiningScans() {}

    /** Access points given as "bssid level" pairs. */
    static List<ScanResult> aps(String... bssidLevel) {
        List<ScanResult> out = new ArrayList<>();
        for (String s : bssidLevel) {
            ScanResult r = new ScanResult();
            r.BSSID = s.split(" ")[0];
            r.SSID = "ap-" + r.BSSID.substring(12);
            r.capabilities = "[WPA2]";
            r.level = Integer.parseInt(s.split(" ")[1]);
            r.frequency = 2437;
            out.add(r);
        }
        return out;
    }

    static void deliver(List<ScanResult> results, int times) {
        Context app = RuntimeEnvironment.getApplication();
        // The results are set once; every broadcast that follows reports the same list.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
        for (int i = 0; i < times; i++) {
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            // Idling after each broadcast lets the receivers handle one scan before the next is
            // sent; with times 0, only the results are set.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void advance(long seconds) {
        // Moves the main looper's clock forward and runs every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Like TestBackend.await, but the clock moves half a second per round (for delays and timers). */
    static <T> T awaitAdvancing(Supplier<T> condition) {
        // The 15-second limit is wall-clock time, while each round moves the simulated clock by
        // 500 ms. About 30 rounds of this advance the clock well past any wait measured in
        // seconds.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            T value = condition.get();
            // Any value other than null or Boolean.FALSE ends the wait and is returned, so a
            // condition can yield a view or dialog as well as true.
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            try {
                // The short real sleep gives background threads time to answer before the next
                // round.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
