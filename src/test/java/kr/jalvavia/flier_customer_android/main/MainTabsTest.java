/*
 * Checks tab navigation on the main screen. Selecting a tab moves the pager and swaps the tab
 * icons, and event 1016 jumps to the history tab. A tab index stored in the session state is
 * applied on resume and then reset to 0, and the mining button opens the mining candidates screen.
 * A second test checks that the first back press only shows the exit toast and the second finishes
 * the activity.
 */
package kr.jalvavia.flier_customer_android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import kr.jalvavia.flier_customer_android.R;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.store.AppSessionState;
import kr.jalvavia.flier_customer_android.utils.EventBus;
import kr.jalvavia.flier_customer_android.views.activities.MainActivity;
import kr.jalvavia.flier_customer_android.views.activities.MiningCandidatesActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    private static int icon(TabLayout tabs, int position) {
        // Reads which drawable resource the tab's icon was created from, so selected and
        // unselected icons can be told apart.
        return shadowOf(tabs.getTabAt(position).getIcon()).getCreatedFromResId();
    }

    @Test
    public void tabsRoutesAndMiningButtonOpenTheirPages() {
        ActivityController<MainActivity> controller = MainScreen.open();
        MainActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(0, pager.getCurrentItem());

        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        // Selecting tab 1 switches its icon to the selected one and tab 0 back to its plain one.
        assertEquals(R.drawable.shop_list_ico_a, icon(tabs, 1));
        assertEquals(R.drawable.map_ico, icon(tabs, 0));

        // Event 1016 moves the pager to tab 3 and gives it the selected history icon.
        EventBus.Companion.publish(1016, null);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(R.drawable.ic_history_selected, icon(tabs, 3));

        // The stored tab is used once on resume: the pager moves to it and the state is reset to
        // 0, as the next two checks show.
        AppSessionState.Companion.getInstance().setCurrentTab(1);
        controller.pause().resume();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0, AppSessionState.Companion.getInstance().getCurrentTab());

        // the host plays the tab sound; here a silent 100 ms clip stands for it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Grants the storage and camera permissions so that no permission request comes between
        // the click and the activity start.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        main.findViewById(R.id.mining_center_button).performClick();
        assertEquals(MiningCandidatesActivity.class.getName(), TestBackend.nextActivity(main).getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTheIntervalExits() {
        MainActivity main = MainScreen.open().get();
        main.onBackPressed();
        // The first press only shows the exit toast and leaves the activity running.
        assertEquals(main.getString(R.string.exit_text), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // A second press right after the first falls within the interval and finishes the
        // activity.
        assertTrue(main.isFinishing());
    }
}
