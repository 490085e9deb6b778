package kr.jalvavia.flier_customer_android.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import kr.jalvavia.flier_customer_android.AppStartTest;
import kr.jalvavia.flier_customer_android.R;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.adapters.MainPagerAdapter;
import kr.jalvavia.flier_customer_android.api.ApiManager;
import kr.jalvavia.flier_customer_android.views.activities.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Reaches the main screen from the launcher as a fresh user who has had the trial reward. */
final class MainScreen {
    private static int users;

    private MainScreen() {}

    /** Signs up a fresh user (phones 0105...) and takes the trial reward; returns the e-mail. */
    static String signUp() {
        TestBackend.signOut();
        int n = ++users;
        String email = "t56-" + n + "-" + System.nanoTime() + "@test.example";
        TestBackend.signUp(email, "pass1234!", String.format("0105%03d%04d", n % 1000, System.currentTimeMillis() / 10 % 10000));
        ApiManager.INSTANCE.getApiService().trialMining().blockingFirst();
        return email;
    }

    /** The launcher's next screen for the signed-in user, which must be the main screen. */
    static ActivityController<MainActivity> launch() {
        Intent next = TestBackend.nextActivity(AppStartTest.launch());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    static ActivityController<MainActivity> open() {
        signUp();
        return launch();
    }

    /** Selects the tab and returns its page's fragment. */
    static Fragment tab(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(position).select();
        return ((MainPagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter()).getFragments()[position];
    }
}
