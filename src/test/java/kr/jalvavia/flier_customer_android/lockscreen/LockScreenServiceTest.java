/*
 * Checks the lock screen service in three steps: started from the intent the app queued at launch,
 * it shows a foreground notification; each screen-off broadcast then starts the lock screen
 * activity; once the preference is switched off, it stops itself and later screen-offs start
 * nothing. The screenOff helper sends the broadcast, advances the paused main looper and takes the
 * next started activity from the shadow application.
 */
package kr.jalvavia.flier_customer_android.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.services.LockScreenService;
import kr.jalvavia.flier_customer_android.utils.AppPreferences;
import kr.jalvavia.flier_customer_android.views.activities.LockscreenActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {
    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    private static Intent screenOff(Application app) {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Robolectric's main looper is paused, so the broadcast is only handled once idleFor
        // advances the clock by 10 ms and runs the tasks now due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // Returns null when nothing was started, which the final check relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void screenOffOpensTheLockScreenOnlyWhileItIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        // Takes the start intent the app itself queued, so the service is built from the same
        // intent, and discards starts of other services on the way.
        Intent start = LockScreenUser.nextService(LockScreenService.class);   // from FlierApplication.onCreate
        // Creates the service and delivers one start command with flags 0 and start id 1.
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class, start).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        assertEquals(LockscreenActivity.class.getName(), screenOff(app).getComponent().getClassName());

        // The preference change alone must reach the running service, since nothing else tells it
        // to stop before the next assertion checks stopSelf.
        AppPreferences.INSTANCE.setLockScreen(false);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(screenOff(app));
        // Ends the service's lifecycle within this test.
        service.destroy();
    }
}
