/*
 * Fixtures for the lock-screen tests. signUp replaces the current session with a new account that
 * has already taken the trial reward. atCafeLumen sets the shadow Wi-Fi scan and an enabled GPS
 * provider so location lookups see that spot. nextService drains the started-service queue up to
 * the first start of a given service.
 */
package kr.jalvavia.flier_customer_android.lockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import java.util.ArrayList;
import java.util.List;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.api.ApiManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

/** A fresh signed-up user (phones 0110...) and the Wi-Fi of Cafe Lumen (seed realstep_spots rs1). */
final class LockScreenUser {
    /**
     * Counts sign-ups in this test process, so each e-mail and phone number differs between calls.
     */
    private static int users;

    private LockScreenUser() {}

    static void signUp() {
        TestBackend.signOut();
        int n = ++users;
        // The phone is "0110", the counter padded to three digits and four digits of the clock;
        // e.g. user 7 at 1,234,567,890 ms gives 123456789 % 10000 = 6789, so "01100076789".
        TestBackend.signUp("t10-" + n + "-" + System.nanoTime() + "@test.example", "pass1234!",
                String.format("0110%03d%04d", n, System.currentTimeMillis() / 10 % 10000));
        // Blocks until the trial reward request answers, so every caller starts with the reward
        // already taken.
        ApiManager.INSTANCE.getApiService().trialMining().blockingFirst();
    }

    static void atCafeLumen() {
        List<ScanResult> results = new ArrayList<>();
        results.add(ShadowScanResult.newInstance("lumen-guest", "02:00:00:00:01:01", "[ESS]", -45, 2412));
        results.add(ShadowScanResult.newInstance("lumen-staff", "02:00:00:00:01:02", "[ESS]", -58, 2412));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(results);
        // Lets startScan report success, so a scan by the app returns the results set above.
        shadowOf(wifi).setStartScanSucceeds(true);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The next service the app started of this class, skipping others. */
    static Intent nextService(Class<?> service) {
        Intent i;
        // Each call removes an intent from the queue, so non-matching starts are thrown away
        // rather than kept; null is returned once the queue is empty.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) return i;
        }
        return null;
    }
}
