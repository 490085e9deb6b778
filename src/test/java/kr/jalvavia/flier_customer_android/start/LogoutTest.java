/*
 * Session expiry driven by a push message. The messaging service gets a message whose "extra" is
 * SESSION_EXPIRED and must start SessionInvalidateActivity. That screen's dialog button must then
 * open the intro, clear the local user and end the server session, so that a later "me" call fails
 * with 401.
 */
package kr.jalvavia.flier_customer_android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import com.google.firebase.messaging.RemoteMessage;
import kr.jalvavia.flier_customer_android.R;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.UserSession;
import kr.jalvavia.flier_customer_android.api.ApiManager;
import kr.jalvavia.flier_customer_android.services.MyFirebaseMessagingService;
import kr.jalvavia.flier_customer_android.views.activities.IntroActivity;
import kr.jalvavia.flier_customer_android.views.activities.SessionInvalidateActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import retrofit2.HttpException;

/** A session-expired push opens SessionInvalidateActivity, whose button logs out back to the intro. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @BeforeClass
    public static void startServer() {
        // Only the call's effect matters: the shared server is running before the test.
        TestBackend.server();
    }

    @Test
    public void sessionExpiredLogsOutToTheIntro() {
        // Signing up leaves a live session, both locally and on the server, for the logout to end.
        TestBackend.signUp("t3-logout@flier.test", "pass1234", "01030000006");
        Bundle push = new Bundle();
        push.putString("extra", "SESSION_EXPIRED");
        // The push is handed to the service directly instead of going through Firebase.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        // The service starts the screen from a non-activity context, so the started intent is read
        // from the application's shadow.
        Intent expired = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SessionInvalidateActivity.class.getName(), expired.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(SessionInvalidateActivity.class, expired).setup().get();
        // Runs the work the activity posted on the main looper, so the logout dialog exists before
        // getLatestDialog is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.logout).performClick();
        Intent next = TestBackend.nextActivity(screen);
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        // The local session must be gone after the logout.
        assertNull(UserSession.INSTANCE.getUser());
        try {
            // The API client's request must be refused with 401 by the server; a success reaches
            // the AssertionError, which the HttpException catch does not swallow.
            ApiManager.INSTANCE.getApiService().me().blockingFirst();
            throw new AssertionError("the server session is still live");
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }
    }
}
