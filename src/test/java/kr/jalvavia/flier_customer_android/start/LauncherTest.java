/*
 * App start through the launcher, checked in two ways. With a signed-up user and a planted push
 * token, the launch must open the extra-info screen and upload the token. With the server down,
 * the launch must open the connection-problem screen, whose retry button leads back to the splash.
 * A running server and an initialised Firebase are set up in that order before each test.
 */
package kr.jalvavia.flier_customer_android.start;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import kr.jalvavia.flier_customer_android.AppStartTest;
import kr.jalvavia.flier_customer_android.R;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.constants.ConnectionProblemType;
import kr.jalvavia.flier_customer_android.views.activities.ConnectionProblemActivity;
import kr.jalvavia.flier_customer_android.views.activities.SignUpLastActivity;
import kr.jalvavia.flier_customer_android.views.activities.SplashActivity;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher with a session and a push token, and with the server unreachable. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @BeforeClass
    public static void startServer() {
        // Only the call's effect matters: the shared server is running before any test in the
        // class starts.
        TestBackend.server();
    }

    @Before
    public void installFirebase() {
        // FirebaseHost.token reads the default FirebaseApp's options, so Firebase must be started
        // before each test.
        TestBackend.startFirebase();
    }

    @Test
    public void withASessionTheLauncherUploadsThePushTokenAndOpensTheScreenNavigationUtilsPicks() throws Exception {
        TestBackend.signUp("t3-start@flier.test", "pass1234", "01030000001");
        // Planted before the launch so that the launcher finds the token in Firebase's store.
        FirebaseHost.token("t3-push-token");
        try {
            Intent next = TestBackend.nextActivity(AppStartTest.launch());
            // a new user has neither the trial point nor a sex: NavigationUtils sends it to the extra info
            assertEquals(SignUpLastActivity.class.getName(), next.getComponent().getClassName());
            // The upload happens after the next screen is chosen, so the server is polled until it
            // has recorded the token for this e-mail.
            TestBackend.await(() -> "t3-push-token".equals(TestBackend.server().tokenOf("t3-start@flier.test")));
        } finally {
            // Taken out again even when an assertion fails, so later tests do not launch with this
            // token.
            FirebaseHost.token(null);
        }
    }

    @Test
    public void withTheServerDownTheLauncherShowsTheProblemAndRetryReturnsToTheSplash() {
        // Set before the launch so that the launcher's first request fails; the finally block
        // clears it whatever the outcome.
        TestBackend.server().setDown(true);
        try {
            Intent problem = TestBackend.nextActivity(AppStartTest.launch());
            // The problem screen learns the kind of failure from the "connectionProblemType"
            // extra.
            assertEquals(ConnectionProblemType.NETWORK_ERROR, problem.getSerializableExtra("connectionProblemType"));
            Activity screen = Robolectric.buildActivity(ConnectionProblemActivity.class, problem).setup().get();
            assertEquals("재시도", ((TextView) screen.findViewById(R.id.textView_button)).getText().toString());
            // Back up before the retry tap; the finally block repeats this so an earlier failure
            // still leaves the server up for other tests.
            TestBackend.server().setDown(false);
            screen.findViewById(R.id.container_button).performClick();
            assertEquals(SplashActivity.class.getName(), TestBackend.nextActivity(screen).getComponent().getClassName());
        } finally {
            TestBackend.server().setDown(false);
        }
    }
}
