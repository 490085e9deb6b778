package kr.jalvavia.flier_customer_android.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

/** The Wi-Fi around the device, from which Realstep's locate finds the position (seed realstep_spots). */
final class Places {
    /** Cafe Lumen (rs1): shops Noodle House about 290 m, Book Corner about 1 km away. */
    static final String[][] CAFE_LUMEN = {{"02:00:00:00:01:01", "lumen-guest", "-45"}, {"02:00:00:00:01:02", "lumen-staff", "-58"}, {"02:00:00:00:01:03", "neighbour-1", "-75"}};
    /** Book Corner (rs3). */
    static final String[][] BOOK_CORNER = {{"02:00:00:00:04:01", "bookcorner", "-48"}, {"02:00:00:00:04:02", "bookcorner-5g", "-55"}};

    private Places() {}

    /** The scan the device sees from now on; no access points means no position. */
    static void scan(String[]... aps) {
        List<android.net.wifi.ScanResult> results = new ArrayList<>();
        for (String[] ap : aps) results.add(ShadowScanResult.newInstance(ap[1], ap[0], "[ESS]", Integer.parseInt(ap[2]), 2412));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(results);
        shadowOf(wifi).setStartScanSucceeds(aps.length > 0);
    }
}
