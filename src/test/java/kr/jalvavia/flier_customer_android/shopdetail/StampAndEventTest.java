/*
 * Reaches the stamp card and the event list from tab index 4 of the main screen, follows the
 * intent each tap starts, and builds that activity under Robolectric. The stamp test has the
 * server grant a visit of a chosen age, then checks the remaining-days label and the stamp
 * drawables in the grid adapter. The event test checks the adapter's view type for each row and
 * the web page the first row opens.
 */
package kr.jalvavia.flier_customer_android.shopdetail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.time.LocalDate;
import java.time.YearMonth;
import kr.jalvavia.flier_customer_android.R;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.views.activities.EventListActivity;
import kr.jalvavia.flier_customer_android.views.activities.MainActivity;
import kr.jalvavia.flier_customer_android.views.activities.StampDetailActivity;
import kr.jalvavia.flier_customer_android.views.activities.WebViewActivity;
import kr.jalvavia.flier_customer_android.views.fragments.main.EtcFragment;
import kr.jalvavia.flier_customer_android.visits.MainScreen;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The stamp card and the event list of the "more" tab. */
@RunWith(RobolectricTestRunner.class)
public class StampAndEventTest {
    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    @Test
    public void theStampCardOpensFromTheMoreTabWithTheServersCountAndCountsDaysAcrossAMonthEnd() {
        String phone = "01070000021";
        MainScreen.signUp(phone);
        // the card expires 20 days after the visit; pick an expiry in a month of another length than this one
        LocalDate today = LocalDate.now();
        // Counts up from one day until today plus daysLeft falls in a month whose length differs
        // from this one. For example, with three days left in a 30-day month, offsets 1 to 3 stay
        // inside it and offset 4 reaches a 31-day month, so daysLeft is 4.
        int daysLeft = 1;
        while (YearMonth.from(today.plusDays(daysLeft)).lengthOfMonth() == today.lengthOfMonth()) daysLeft++;
        // The visit is placed 20 - daysLeft days back, so the 20-day card ends exactly daysLeft
        // days from today, with the month change in between.
        TestBackend.server().grantVisit(phone, "a1", 20 - daysLeft);
        MainActivity main = MainScreen.open();
        MainScreen.tab(main, 4, EtcFragment.class).requireView().findViewById(R.id.imageView_stamp_event).performClick();
        Activity stamps = Robolectric.buildActivity(StampDetailActivity.class, TestBackend.nextActivity(main)).setup().get();
        TextView dDay = stamps.findViewById(R.id.tv_stamp_d_day);
        // The grid's adapter stays null until the stamp data arrives; the wait returns it once it
        // is set.
        ListAdapter grid = TestBackend.await(() -> ((GridView) stamps.findViewById(R.id.stamp_grid_view)).getAdapter());
        assertEquals("D-" + daysLeft, dDay.getText().toString());
        // the one visit after the two bonus stamps
        assertEquals(R.drawable.stamp_green, grid.getItem(2));
        // The slot after the earned stamps holds 0, meaning no drawable.
        assertEquals(0, grid.getItem(3));
    }

    @Test
    public void theEventListShowsOngoingEventsThenTheSeparatorThenEndedOnes() {
        MainScreen.signUp("01070000022");
        MainActivity main = MainScreen.open();
        MainScreen.tab(main, 4, EtcFragment.class).requireView().findViewById(R.id.tv_event).performClick();
        Intent events = TestBackend.nextActivity(main);
        Activity list = Robolectric.buildActivity(EventListActivity.class, events).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Three rows are expected: two events with view type 1 around the separator with view type
        // 0.
        TestBackend.await(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals(1, rows.getAdapter().getItemViewType(0));
        assertEquals(0, rows.getAdapter().getItemViewType(1));
        assertEquals(1, rows.getAdapter().getItemViewType(2));
        // A row's view holder exists only after layout, so the wait lays the list out and returns
        // the first holder before it is clicked.
        TestBackend.await(() -> MainScreen.laidOut(rows).findViewHolderForAdapterPosition(0)).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        // The web screen gets the event's page as the url extra.
        assertEquals("https://service.example/events/welcome", open.getStringExtra("url"));
    }
}
