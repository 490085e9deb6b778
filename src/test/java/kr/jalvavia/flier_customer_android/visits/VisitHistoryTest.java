/*
 * The main screen's visit-history tab, checked against visits granted on the server. historyTab
 * opens the main screen, keeps it in the main field and returns the tab's list, and rows counts
 * the adapter's items of one view type. The tests cover paging with day headers, tagging one
 * visit, the snackbar for visits without tags, and the invitation banner's deep link.
 */
package kr.jalvavia.flier_customer_android.visits;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.snackbar.Snackbar;
import java.util.List;
import kr.jalvavia.flier_customer_android.R;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.api.ApiManager;
import kr.jalvavia.flier_customer_android.views.activities.FeelingTagActivity;
import kr.jalvavia.flier_customer_android.views.activities.MainActivity;
import kr.jalvavia.flier_customer_android.views.activities.VisitHistoryShareActivity;
import kr.jalvavia.flier_customer_android.views.fragments.main.VisitHistoryFragment;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The visit-history tab (3) of the main screen: pages, feeling tags, the without-tag snackbar, the invitation banner. */
@RunWith(RobolectricTestRunner.class)
public class VisitHistoryTest {
    /**
     * Set by historyTab, so a test must call it before using main.
     */
    private MainActivity main;

    @BeforeClass
    public static void startServer() {
        // Only the call's effect matters: the shared server is running before any test in the
        // class.
        TestBackend.server();
    }

    private RecyclerView historyTab() {
        main = MainScreen.open();
        // Tab 3 holds VisitHistoryFragment; the list is found in its view.
        return MainScreen.tab(main, 3, VisitHistoryFragment.class).requireView().findViewById(R.id.recyclerView);
    }

    /**
     * Counts across every adapter position, not only the rows on screen.
     */
    private static int rows(RecyclerView list, int viewType) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) if (list.getAdapter().getItemViewType(i) == viewType) n++;
        return n;
    }

    @Test
    public void twoPagesOfHistoryHaveOneHeaderPerDay() {
        String phone = "01070000001";
        MainScreen.signUp(phone);
        // oldest first: 5 visits three days ago, 6 two days ago, 1 yesterday; a page holds 10, so the oldest day is split
        for (int i = 0; i < 12; i++) TestBackend.server().grantVisit(phone, "a1", i < 5 ? 3 : i < 11 ? 2 : 1);
        RecyclerView list = historyTab();
        // The first page holds 10 visit rows, view type 2.
        TestBackend.await(() -> rows(list, 2) == 10);
        // the list's end comes into view: the next page is fetched
        TestBackend.await(() -> rows(MainScreen.laidOut(list), 2) == 12);
        assertEquals("today header", 1, rows(list, 1));
        // Three date headers, one per day, even though the oldest day is spread over both pages.
        assertEquals("date headers", 3, rows(list, 0));
    }

    @Test
    public void taggingAVisitWritesTheTagsIntoItsRow() {
        String phone = "01070000002";
        MainScreen.signUp(phone);
        TestBackend.server().grantVisit(phone, "a2", 0);
        RecyclerView list = historyTab();
        // Waits until the laid-out list has a row with the try-tag button, then taps it.
        TestBackend.<View>await(() -> MainScreen.laidOut(list).findViewById(R.id.textView_try_feeling_tag)).performClick();
        Intent pick = TestBackend.nextActivity(main);
        FeelingTagActivity tags = Robolectric.buildActivity(FeelingTagActivity.class, pick).setup().get();
        // The first tag in the laid-out tag list is picked.
        CheckBox tag = (CheckBox) MainScreen.laidOut(tags.findViewById(R.id.recyclerView_tags)).getChildAt(0);
        tag.performClick();
        tags.findViewById(R.id.buttonTagSelectComplete).performClick();
        TestBackend.await(tags::isFinishing);
        // The tag screen's result is handed to main with the intent main started it with.
        shadowOf(main).receiveResult(pick, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        // The visit row's feeling-tag text must come to match the picked tag.
        TestBackend.await(() -> tag.getText().toString().equals(((TextView) MainScreen.laidOut(list).findViewById(R.id.textView_feeling_tags)).getText().toString()));
        // The server's first history entry must hold exactly that one tag.
        assertEquals(List.of(tag.getText().toString()),
                ApiManager.INSTANCE.getApiService().getVisitHistory(null).blockingFirst().getHistory().get(0).getFeelingTags());
    }

    @Test
    public void theSnackbarOpensTaggingForEveryVisitWithoutTags() {
        String phone = "01070000003";
        MainScreen.signUp(phone);
        // Two visits without tags, so the snackbar counts 2.
        TestBackend.server().grantVisit(phone, "a1", 1);
        TestBackend.server().grantVisit(phone, "a2", 0);
        historyTab();
        TextView count = TestBackend.await(() -> main.findViewById(R.id.textView_value));
        assertEquals("2", count.getText().toString());
        View bar = count;
        while (!(bar instanceof Snackbar.SnackbarLayout)) bar = (View) bar.getParent();
        bar.performClick();
        Intent pick = TestBackend.nextActivity(main);
        // The tag screen is asked to tag only, for both untagged visits.
        assertEquals("onlyTag", pick.getStringExtra("type"));
        assertEquals(2, ((List<?>) pick.getSerializableExtra("requests")).size());
    }

    @Test
    public void theInvitationBannerOpensTheInvitationScreen() {
        MainScreen.signUp("01070000004");
        // The banner is found from the root view, outside the history list.
        historyTab().getRootView().findViewById(R.id.invitation_event_page).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        // The banner starts a deep link, which must resolve to VisitHistoryShareActivity in the
        // package manager.
        assertEquals(Uri.parse("exampleapp://invitation"), link.getData());
        assertEquals(VisitHistoryShareActivity.class.getName(),
                main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Building the screen from the link checks that it starts without throwing.
        Robolectric.buildActivity(VisitHistoryShareActivity.class, link).setup();
    }
}
