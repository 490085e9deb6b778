/*
 * Runs the lock screen activity the way the screen-off receiver starts it, over a locked keyguard,
 * with Wi-Fi placing the device at Cafe Lumen. The first test checks the pages the pager gets.
 * Sliding open on the nearest shop's page must award its points once and open that shop; after a
 * pause and resume the same page shows no points, and closing awards nothing more. The second test
 * checks that a signed-out user is sent to the intro screen. Slides are simulated by publishing
 * their event codes on the app's event bus.
 */
package kr.jalvavia.flier_customer_android.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import kr.jalvavia.flier_customer_android.R;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.adapters.ScreenPagerAdapter;
import kr.jalvavia.flier_customer_android.api.ApiManager;
import kr.jalvavia.flier_customer_android.screens.MultiShopsScreen;
import kr.jalvavia.flier_customer_android.screens.SingleShopFragment;
import kr.jalvavia.flier_customer_android.utils.EventBus;
import kr.jalvavia.flier_customer_android.views.activities.IntroActivity;
import kr.jalvavia.flier_customer_android.views.activities.LockscreenActivity;
import kr.jalvavia.flier_customer_android.views.activities.ShopDetailActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockscreenActivityTest {
    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    /** Started with the intent LockscreenReceiver builds on screen off, over the locked keyguard. */
    private static ActivityController<LockscreenActivity> open() {
        // Marks the keyguard locked so the activity starts as it would over a locked screen.
        shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockscreenActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(LockscreenActivity.class, intent).setup();
    }

    private static int points() {
        // Both arguments are empty strings; only the point total is read.
        return ApiManager.INSTANCE.getApiService().getMyPoints("", "").blockingFirst().getPoint();
    }

    @Test
    public void pagesNearCafeLumenGrantCpmPointsOnce() {
        LockScreenUser.signUp();
        LockScreenUser.atCafeLumen();
        ActivityController<LockscreenActivity> controller = open();
        LockscreenActivity lock = controller.get();
        ViewPager pager = lock.findViewById(R.id.viewPager);
        // The adapter is only set once the pages have loaded, so the test waits until the pager
        // has one and takes it.
        ScreenPagerAdapter pages = TestBackend.await(() -> (ScreenPagerAdapter) pager.getAdapter());
        assertTrue(pages.getItem(0) instanceof MultiShopsScreen);
        // Page 0 lists several shops; page 1 is the single-shop page for the nearest one.
        assertTrue(pages.getItem(1) instanceof SingleShopFragment);   // Cafe Lumen, the nearest

        pager.setCurrentItem(1);
        // Before the slide, the page offers 5 points.
        assertEquals("+5", ((TextView) lock.findViewById(R.id.cpm_point)).getText().toString());
        int before = points();
        // Event 1000 is the slide to open; the award is checked on the server by comparing the
        // total with the one read just before.
        EventBus.Companion.publish(1000, null);   // slid to open
        assertEquals("5골드를 획득했어요!", TestBackend.await(ShadowToast::getTextOfLatestToast));
        assertEquals(ShopDetailActivity.class.getName(), TestBackend.nextActivity(lock).getComponent().getClassName());
        assertEquals(before + 5, points());

        // Pausing and resuming reloads the pages, and a new adapter instance shows that the reload
        // has finished.
        controller.pause().resume();   // shown again: the page's points are taken
        TestBackend.await(() -> pager.getAdapter() != pages);
        pager.setCurrentItem(1);
        // The page whose points were taken no longer shows its fixed-point badge.
        assertEquals(View.GONE, lock.findViewById(R.id.cpm_fix_point).getVisibility());
        // Event 1001 is the slide to close, which finishes the activity and leaves the total at
        // before + 5.
        EventBus.Companion.publish(1001, null);   // slid to close
        assertTrue(lock.isFinishing());
        assertEquals(before + 5, points());
        controller.destroy();
    }

    @Test
    public void signedOutTheLockScreenOpensTheIntro() {
        TestBackend.signOut();
        LockScreenUser.atCafeLumen();
        ActivityController<LockscreenActivity> controller = open();
        LockscreenActivity lock = controller.get();
        // Waits until the main button is hidden, the state the test takes as loaded for a
        // signed-out user.
        TestBackend.await(() -> lock.findViewById(R.id.main_button).getVisibility() == View.GONE);
        EventBus.Companion.publish(1000, null);
        assertEquals(IntroActivity.class.getName(), TestBackend.nextActivity(lock).getComponent().getClassName());
        controller.destroy();
    }
}
