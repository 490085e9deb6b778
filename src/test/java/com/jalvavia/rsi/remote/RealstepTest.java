/*
 * Exercises the Realstep SDK inside the app under Robolectric: initialisation and job scheduling,
 * the place job's upload of a Wi-Fi scan, locating from a scan, and the upgrade check on an HTTP
 * reply. The access points the device sees are set through the shadow WifiManager by scan().
 * SpotService.mLastLocation is reset to "" and then polled for any other value as the sign that an
 * upload finished. Every wait goes through TestBackend.await, which idles the main looper and
 * gives up after ten seconds. The last test runs its own HttpServer so it can seed a different
 * minimum app version.
 */
package com.jalvavia.rsi.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import app.core.job.PlaceJobScheduler;
import com.google.gson.JsonObject;
import com.jalvavia.rsi.Realstep;
import com.jalvavia.rsi.base.AppPreferences;
import com.jalvavia.rsi.exception.RequiresUpgradeException;
import com.jalvavia.rsi.service.SpotService;
import com.jalvavia.rsi.vo.DeviceData;
import com.jalvavia.rsi.vo.LocateResultReceiver;
import com.jalvavia.service.RealstepPlaceJobService;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import kr.jalvavia.flier_customer_android.TestBackend;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.web.client.RestTemplate;
import stubserver.RealstepApi;

/** The Realstep SDK's jobs as FlierApplication starts them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RealstepTest {
    /**
     * Set fresh in each test, since Robolectric builds a new application for every test.
     */
    private Application app;

    /**
     * Started once for the class; TestBackend keeps one server for the whole JVM and points the
     * URL system properties at it.
     */
    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front so the permission checks for location and Wi-Fi
        // state pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);
        // The shadow's startScan returns false, so no scan is simulated and the visible access
        // points are only those set by scan().
        shadowOf((WifiManager) app.getSystemService(WifiManager.class)).setStartScanSucceeds(false);
    }

    /** The device sees the access points of a seeded spot (or unknown ones). */
    private void scan(String... bssidAndLevel) {
        // Arguments come in pairs of BSSID and signal level in dBm: scan("a", "-50", "b", "-70")
        // yields two results named "ap0" and "ap2", since the SSID takes the loop index, which
        // steps by two. An odd count throws when the missing level is read.
        List<ScanResult> results = new ArrayList<>();
        for (int i = 0; i < bssidAndLevel.length; i += 2) {
            ScanResult r = new ScanResult();
            r.BSSID = bssidAndLevel[i];
            r.SSID = "ap" + i;
            r.level = Integer.parseInt(bssidAndLevel[i + 1]);
            // Every result uses 2412 MHz, a 2.4 GHz band frequency.
            r.frequency = 2412;
            r.capabilities = "";
            results.add(r);
        }
        // The list replaces any earlier results, so each call describes the whole scan.
        shadowOf((WifiManager) app.getSystemService(WifiManager.class)).setScanResults(results);
    }

    @Test
    public void startSchedulesOnePlaceJobWithTheManifestKey() {
        Realstep.init(app);
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        // JobScheduler keeps one job per id, so a single pending job with the place job's id shows
        // init scheduled nothing else.
        assertEquals(1, jobs.size());
        assertEquals(PlaceJobScheduler.JOB_ID, jobs.get(0).getId());
        assertEquals("realstep-api-key", AppPreferences.getInstance(app).getApiKey());
    }

    @Test
    public void placeJobRegistersChecksInAndSkipsAnUnmovedScan() {
        scan("02:00:00:00:02:01", "-50", "02:00:00:00:02:02", "-70");
        // "" means no upload yet; the await below polls until the SDK writes another value.
        SpotService.mLastLocation = "";
        RealstepPlaceJobService job = Robolectric.setupService(RealstepPlaceJobService.class);
        // The service is driven by calling onStartJob directly, with null parameters, rather than
        // through JobScheduler.
        job.onStartJob(null);
        TestBackend.await(() -> !"".equals(SpotService.mLastLocation));
        assertEquals("Noodle House", Realstep.getLastLocation(app).getName());
        // After the run, the place job is still the only pending job.
        assertEquals(1, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());

        SpotService.mLastLocation = "";
        // The same scan is run again, and nothing may be uploaded for it.
        job.onStartJob(null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        try {
            // The await times out with an AssertionError after ten seconds. fail() also throws
            // AssertionError, so the catch takes either case, and the assertEquals inside decides
            // the result.
            TestBackend.await(() -> !"".equals(SpotService.mLastLocation));
            fail("a scan as similar as the last upload must not be uploaded");
        } catch (AssertionError expected) {
            assertEquals("", SpotService.mLastLocation);
        }
    }

    private Location locate() {
        // Holds the Location from onSuccess or the string "failed" from onFailure. await returns
        // the first non-null value, and "failed" is turned into null; if neither callback runs
        // within ten seconds, await throws.
        AtomicReference<Object> answer = new AtomicReference<>();
        Realstep.requestLocate(app, new LocateResultReceiver() {
            @Override public void onSuccess(Location location) { answer.set(location); }
            @Override public void onFailure() { answer.set("failed"); }
        });
        Object result = TestBackend.await(answer::get);
        return result instanceof Location ? (Location) result : null;
    }

    @Test
    public void locateNextToASpotGivesItsPositionElseFails() {
        scan("02:00:00:00:04:01", "-48", "02:00:00:00:04:02", "-55");
        Location location = locate();
        assertNotNull(location);
        // Two access points of one seeded spot must resolve to that spot's coordinates, to within
        // 1e-6 degrees.
        assertEquals(37.5760, location.getLatitude(), 1e-6);
        assertEquals(126.9769, location.getLongitude(), 1e-6);

        // An access point the server does not know ends in onFailure, so locate() returns null.
        scan("02:00:00:00:09:09", "-40");
        assertEquals(null, locate());

        scan("02:00:00:00:04:01", "-48");
        // With the stored API key and device UUID cleared, even a known access point fails to
        // locate.
        AppPreferences.getInstance(app).setApiKey("");
        new com.jalvavia.rsi.base.Prefs_(app).deviceUuid().put("");
        assertEquals(null, locate());
    }

    @Test
    public void anOutdatedAppVersionRaisesRequiresUpgrade() throws Exception {
        JsonObject seed = new JsonObject();
        // The test relies on 999 being above the app's own version, so the server demands an
        // upgrade.
        seed.addProperty("realstep_min_app_version", 999);
        // Port 0 lets the OS pick a free loopback port, and the real port is read back for the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", new RealstepApi(seed));
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/device/register";
            // retry runs the TryOnce, and the upgrade-required reply from RealstepApi must surface
            // as RequiresUpgradeException.
            Remote_.getInstance_(app).retry(new Remote.TryOnce<Object>() {
                @Override public Object tryOnce() {
                    HttpHeaders headers = new HttpHeaders();
                    headers.set("ApiKey", "realstep-api-key");
                    return new RestTemplate(true).postForObject(URI.create(url), new HttpEntity<>("{}", headers), String.class);
                }
            });
            fail("426 must raise RequiresUpgradeException");
        } catch (RequiresUpgradeException expected) {
            assertTrue(true);
        } finally {
            // Stopped with no delay in finally, so a failing test leaves no server running.
            server.stop(0);
        }
    }
}
