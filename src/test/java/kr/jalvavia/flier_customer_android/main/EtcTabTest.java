/*
 * Checks the more tab of the main screen. It shows the point balance, the account e-mail and the
 * version state. It clears the new-notice badge once the notice list has been opened, and shows it
 * again when the server posts a notice. It offers an update when the server publishes a newer
 * version. Each test signs up a fresh user and reads the fifth tab's view.
 */
package kr.jalvavia.flier_customer_android.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import kr.jalvavia.flier_customer_android.R;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.views.activities.MainActivity;
import kr.jalvavia.flier_customer_android.views.activities.NoticeActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EtcTabTest {
    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    @Test
    public void moreTabShowsTheBalanceAndBadgesANewNotice() {
        String email = MainScreen.signUp();
        // The tab is expected to show 12,345, which is 100 more than granted here, so the new
        // account already holds 100 after sign-up and the trial reward.
        TestBackend.server().grantPoints(email, 12245, "test");
        ActivityController<MainActivity> controller = MainScreen.launch();
        MainActivity main = controller.get();
        View tab = MainScreen.tab(main, 4).requireView();
        assertEquals("12,345", ((TextView) tab.findViewById(R.id.obtain_point)).getText().toString());
        assertEquals(email, ((TextView) tab.findViewById(R.id.textView_account)).getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.app_version_is_newest).getVisibility());

        tab.findViewById(R.id.tv_notice).performClick();
        Intent notices = TestBackend.nextActivity(main);
        assertEquals(NoticeActivity.class.getName(), notices.getComponent().getClassName());
        // Pauses the main screen, as leaving it would, before opening the notice list from the
        // intent it queued.
        controller.pause();
        ActivityController<NoticeActivity> read = Robolectric.buildActivity(NoticeActivity.class, notices).setup();
        TestBackend.await(() -> read.get().findViewById(R.id.recyclerView).getVisibility() == View.VISIBLE);
        // Leaving the notice list and resuming the main screen lets the tab check again, after
        // which the badge must be gone.
        read.pause().stop();
        controller.resume();
        TestBackend.await(() -> tab.findViewById(R.id.ic_new_notice_badge).getVisibility() == View.GONE);

        TestBackend.server().postNotice("C", "새 공지");
        // Another pause and resume makes the tab check again and see the newly posted notice.
        controller.pause().resume();
        TestBackend.await(() -> tab.findViewById(R.id.ic_new_notice_badge).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theLauncherStoresANewerVersionThatTheMoreTabOffersToUpdateTo() {
        MainScreen.signUp();
        TestBackend.server().publishVersion(104, "1.6.0");
        try {
            View tab = MainScreen.tab(MainScreen.launch().get(), 4).requireView();
            assertEquals("1.6.0", ((TextView) tab.findViewById(R.id.app_version_name)).getText().toString());
            assertEquals(View.VISIBLE, tab.findViewById(R.id.imageButton_update).getVisibility());
        } finally {
            // Puts back version 103 "1.5.0" even if the assertions fail, so later tests see the
            // earlier version.
            TestBackend.server().publishVersion(103, "1.5.0");
        }
    }
}
