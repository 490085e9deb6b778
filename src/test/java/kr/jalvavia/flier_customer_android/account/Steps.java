package kr.jalvavia.flier_customer_android.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import kr.jalvavia.flier_customer_android.AppStartTest;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.api.ApiManager;
import kr.jalvavia.flier_customer_android.api.ApiService;
import kr.jalvavia.flier_customer_android.views.activities.MainActivity;
import org.robolectric.Robolectric;

/** Shared steps of the account and points tests: fresh users (phones 0111…) and the way to the main screen. */
public final class Steps {
    private static int n;

    private Steps() {}

    public static ApiService api() {
        return ApiManager.INSTANCE.getApiService();
    }

    /** A phone number no other test uses. */
    public static synchronized String phone() {
        return String.format("0111%07d", ++n);
    }

    /** Signs up a new e-mail user (name "A") who has had the trial point, then starts the app at the launcher. */
    public static MainActivity signedInMain(String email, String password, String phone) {
        TestBackend.signUp(email, password, phone);
        api().trialMining().blockingFirst();
        return launchMain();
    }

    /** Starts the app at the launcher with the current session and opens the main screen it routes to. */
    public static MainActivity launchMain() {
        return Robolectric.buildActivity(MainActivity.class, started(AppStartTest.launch(), MainActivity.class)).setup().get();
    }

    /** The next intent the activity starts for the given screen, skipping others it starts on the way. */
    public static Intent started(Activity from, Class<? extends Activity> screen) {
        return TestBackend.await(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(screen.getName()) ? next : null;
        });
    }

    /** Starts the screen that the activity starts, with the intent it built. */
    public static <T extends Activity> T open(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }
}
