package kr.jalvavia.flier_customer_android.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import kr.jalvavia.flier_customer_android.AppStartTest;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.api.ApiManager;
import kr.jalvavia.flier_customer_android.api.ApiService;
import kr.jalvavia.flier_customer_android.views.activities.MainActivity;
import org.robolectric.Robolectric;

/** A signed-in customer who has finished sign-up, on the main screen the launcher opens. */
final class MoreTab {
    private MoreTab() {}

    static MainActivity open(String email, String phone) {
        TestBackend.signUp(email, "password1", phone);
        ApiService api = ApiManager.INSTANCE.getApiService();
        api.registerUserInfoV2("F", "900101", "", "").blockingFirst();
        api.trialMining().blockingFirst();
        Intent main = TestBackend.nextActivity(AppStartTest.launch());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Taps a row of the "more" tab and returns the screen it starts. */
    static Intent tap(Activity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }
}
