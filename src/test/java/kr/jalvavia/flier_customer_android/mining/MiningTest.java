/*
 * Drives the mining flow end to end. A signed-in user opens mining from the main screen, one Wi-Fi
 * scan lists candidate places, and the user picks one, confirms the guide, and takes a photo. A
 * timed session then runs on further scans, and points are read back from the server. Helpers
 * chain in order: candidates, capture, then session. Each screen is built from the intent the
 * previous one started, and scans and the clock are driven through MiningScans. The shared
 * MiningStore singleton is read to check candidates, the grant id, and median scans.
 */
package kr.jalvavia.flier_customer_android.mining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.List;
import kr.jalvavia.flier_customer_android.R;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.api.ApiManager;
import kr.jalvavia.flier_customer_android.models.MyPointHistory;
import kr.jalvavia.flier_customer_android.receivers.WifiStatisticsKt;
import kr.jalvavia.flier_customer_android.store.MiningStore;
import kr.jalvavia.flier_customer_android.views.activities.FindVisitPlaceActivity;
import kr.jalvavia.flier_customer_android.views.activities.FirstMiningBonusActivity;
import kr.jalvavia.flier_customer_android.views.activities.MainActivity;
import kr.jalvavia.flier_customer_android.views.activities.MiningCandidatesActivity;
import kr.jalvavia.flier_customer_android.views.activities.MiningCaptureActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MiningTest {
    /** Cafe Lumen's fingerprint (seed realstep_spots rs1), seen a few dB off. */
    static final List<ScanResult> AT_LUMEN = MiningScans.aps("02:00:00:00:01:01 -47", "02:00:00:00:01:02 -60", "0a:00:00:00:09:09 -80");
    /**
     * None of these access points appear in AT_LUMEN, so a scan of this list should match no
     * seeded place.
     */
    static final List<ScanResult> ELSEWHERE = MiningScans.aps("0a:00:00:00:07:01 -50", "0a:00:00:00:07:02 -66");

    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    static MiningCandidatesActivity candidates(String email, String phone, List<ScanResult> scan) {
        // Signs out before signing up so each test's account starts fresh.
        TestBackend.signOut();
        TestBackend.signUp(email, "pass1234!", phone);
        return candidates(scan);
    }

    /** The main screen's mining button, then one Wi-Fi scan; waits for the list or the "no place" screen. */
    static MiningCandidatesActivity candidates(List<ScanResult> scan) {
        // Granted up front so the mining screens run without permission prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo()); // the button's tap sound
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mining_center_button).performClick();
        // The candidates screen is built from the intent the main screen started, as the system
        // would launch it.
        MiningCandidatesActivity screen = Robolectric.buildActivity(MiningCandidatesActivity.class, TestBackend.nextActivity(main)).setup().get();
        MiningScans.deliver(scan, 1);
        // Waits on either outcome, the candidate list or the no-candidates layout, so the same
        // helper serves both matching and non-matching scans.
        MiningScans.awaitAdvancing(() -> shown(screen, R.id.mining_candidates_recycler_view) || shown(screen, R.id.layout_non_candidates));
        return screen;
    }

    static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        // isShown also needs every ancestor to be visible, so a visible view inside a hidden
        // layout counts as not shown.
        return v != null && v.isShown();
    }

    /** Picks the first place, Next, confirms the guide, and takes the photo. */
    static MiningCaptureActivity capture(MiningCandidatesActivity screen) {
        RecyclerView list = screen.findViewById(R.id.mining_candidates_recycler_view);
        // Waits until the list has bound its first row before clicking it.
        MiningScans.awaitAdvancing(() -> list.findViewHolderForAdapterPosition(0)).itemView.performClick();
        screen.findViewById(R.id.mining_next_btn).performClick();
        MiningScans.awaitAdvancing(() -> ShadowDialog.getLatestDialog()).findViewById(R.id.guide_confirm_btn).performClick();
        MiningCaptureActivity capture = Robolectric.buildActivity(MiningCaptureActivity.class, TestBackend.nextActivity(screen)).setup().get();
        takePhoto(capture);
        return capture;
    }

    static void takePhoto(Activity capture) {
        Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Answers the camera request with an 8x8 bitmap in the "data" extra, the form a camera's
        // thumbnail result takes.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    /** Five scans start the grant; near the end five more are taken; the timer's end finishes it. */
    static String session(MiningCaptureActivity capture, List<ScanResult> lastScans) {
        MiningScans.deliver(AT_LUMEN, 5);
        // The session has started once the store holds a non-empty grant id.
        TestBackend.await(() -> !MiningStore.Companion.getInstance().getMiningInfo().getGrant_id().isEmpty());
        // 260 seconds (4 min 20 s), then the last five scans, then 45 seconds more: 305 seconds in
        // all, which runs past the session timer's end.
        MiningScans.advance(4 * 60 + 20);
        MiningScans.deliver(lastScans, 5);
        MiningScans.advance(45);
        TextView info = capture.findViewById(R.id.mining_info_txt);
        // Returns the info text only once the OK button is shown, so await keeps polling until the
        // session has ended.
        return TestBackend.await(() -> shown(capture, R.id.more_mining_ok) ? info.getText().toString() : null);
    }

    static int balance() {
        // Reads the balance from the server with a blocking call, not from the screen.
        return ApiManager.INSTANCE.getApiService().me().blockingFirst().getPoint();
    }

    @Test
    public void aScanNextToASeededShopListsItAndAScanElsewhereListsNone() {
        MiningCandidatesActivity screen = candidates("t9-cand@example.com", "01090000001", AT_LUMEN);
        assertEquals("s1", MiningStore.Companion.getInstance().getCandidates().get(0).getShop_id());
        // Refreshing starts a new scan, which ELSEWHERE then answers.
        screen.findViewById(R.id.container_refresh).performClick();
        MiningScans.deliver(ELSEWHERE, 1);
        MiningScans.awaitAdvancing(() -> shown(screen, R.id.layout_non_candidates));
    }

    @Test
    public void aFullSessionGrantsThePointsReadBackThroughMe() {
        MiningCaptureActivity capture = capture(candidates("t9-session@example.com", "01090000002", AT_LUMEN));
        int before = balance();
        assertEquals("채굴 성공!", session(capture, AT_LUMEN));
        // For example, if the balance rose by 850, the bonus is 850 - 150 = 700, and the dialog
        // must read "(축하 500 + 랜덤 200)".
        int bonus = balance() - before - 150; // the first-mining bonus on top of Cafe Lumen's point
        assertTrue(bonus >= 500 && bonus <= 1000);
        TextView detail = TestBackend.await(() -> ShadowDialog.getLatestDialog() == null ? null
                : ShadowDialog.getLatestDialog().findViewById(R.id.random_bonus_detail));
        assertEquals("(축하 500 + 랜덤 " + (bonus - 500) + ")", detail.getText().toString());
    }

    @Test
    public void theThirdVisitGrantsTheStampCardsMiddleRewardAndTheNextTryWaitsOutTheCooldown() {
        TestBackend.signOut();
        TestBackend.signUp("t9-stamp@example.com", "pass1234!", "01090000005");
        // Two visits are recorded server-side for ad a1 before the session, so the session below
        // is the third visit.
        TestBackend.server().grantVisit("01090000005", "a1", 2);
        TestBackend.server().grantVisit("01090000005", "a1", 1);
        MiningCaptureActivity capture = capture(candidates(AT_LUMEN));
        int before = balance();
        assertEquals("채굴 성공!", session(capture, AT_LUMEN));
        assertEquals(before + 150 + 100, balance()); // Cafe Lumen's point and the card's middle reward
        // Opening mining again right after the session must show the cooldown dialog instead of a
        // list.
        candidates(AT_LUMEN);
        TextView delay = TestBackend.await(() -> ShadowDialog.getLatestDialog() == null ? null
                : ShadowDialog.getLatestDialog().findViewById(R.id.tv_mining_delay));
        assertEquals("5분 후 다시 채굴을 할 수 있어요", delay.getText().toString());
    }

    @Test
    public void aSessionWhoseLastScansDoNotMatchFailsWithItsCallback() {
        MiningCaptureActivity capture = capture(candidates("t9-outside@example.com", "01090000003", AT_LUMEN));
        int before = balance();
        // When the last scans do not match the place, the session ends with the failure text and
        // grants nothing.
        assertEquals("매장 밖에서는 채굴할 수 없어요", session(capture, ELSEWHERE));
        assertEquals(before, balance());
    }

    @Test
    public void aVisitReportReachesTheServerWithItsImageAndWifiData() {
        MiningCandidatesActivity screen = candidates("t9-report@example.com", "01090000004", AT_LUMEN);
        // This path skips the candidate list: capture comes first, then the place is chosen in
        // FindVisitPlaceActivity.
        screen.findViewById(R.id.textView_no_visit_place_in_list_label).performClick();
        Activity capture = Robolectric.buildActivity(MiningCaptureActivity.class, TestBackend.nextActivity(screen)).setup().get();
        takePhoto(capture);
        FindVisitPlaceActivity find = Robolectric.buildActivity(FindVisitPlaceActivity.class, TestBackend.nextActivity(capture)).setup().get();
        RecyclerView list = find.findViewById(R.id.recyclerView);
        MiningScans.awaitAdvancing(() -> list.findViewHolderForAdapterPosition(0)).itemView.performClick();
        MiningScans.deliver(AT_LUMEN, 5);
        // Polls the point history until the report appears in it.
        List<MyPointHistory> history = TestBackend.await(() -> {
            List<MyPointHistory> h = ApiManager.INSTANCE.getApiService().getMyPoints("", "").blockingFirst().getHistory();
            return h != null && !h.isEmpty() ? h : null;
        });
        assertEquals("s1", history.get(0).getShopId());
        assertEquals("R", history.get(0).getStatus());
        // The median result holds one entry per access point scanned at Cafe Lumen, which is
        // three.
        assertEquals(3, MiningStore.Companion.getInstance().getMedianScanResult().size()); // Cafe Lumen's access points
    }

    @Test
    public void theFirstMiningScreenShowsTheDefaultBonusWhenStartedWithoutOne() {
        FirstMiningBonusActivity screen = Robolectric.buildActivity(FirstMiningBonusActivity.class).setup().get();
        // Started without extras, the screen shows its default bonus.
        assertEquals("1,500", ((TextView) screen.findViewById(R.id.textView_title_2_value)).getText().toString());
    }

    @Test
    public void theMedianOfTheLevelsPerAccessPoint() {
        // Odd count: sorted -70, -50, -40 gives the middle value -50.
        assertEquals(-50, WifiStatisticsKt.median(java.util.Arrays.asList(-40, -70, -50)));
        // Even count: sorted -70, -60, -50, -40; the two middle values -60 and -50 average to -55.
        assertEquals(-55, WifiStatisticsKt.median(java.util.Arrays.asList(-60, -40, -50, -70)));
    }
}
