/*
 * Starts the app from the launcher activity named in its manifest while no session is open, and
 * checks which screen it moves to first. launch() is also what Steps uses to reach the main
 * screen.
 */
package kr.jalvavia.flier_customer_android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the host does: the application, then the manifest's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    /** The launcher activity the manifest names, started with the host's launch intent. */
    public static Activity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        try {
            // The class is resolved by name from the launch intent, so the test follows whatever
            // the manifest declares; an unknown class becomes IllegalStateException.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(launcher, launch).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void withoutASessionTheLauncherOpensTheIntro() {
        // The session is ended first, because the shared HTTP client may still hold one from an
        // earlier test.
        TestBackend.signOut();
        // nextActivity waits up to ten seconds for the launcher's background calls to start a
        // screen.
        Intent next = TestBackend.nextActivity(launch());
        System.out.println("Screen reached: " + next.getComponent().getShortClassName());
        assertEquals("kr.jalvavia.flier_customer_android.views.activities.IntroActivity", next.getComponent().getClassName());
    }
}
