/*
 * Feeds Firebase messages, a new token, the install-referrer broadcast, and location-provider
 * changes to the app as the platform would. It then checks preference flags, the notification each
 * message posts and the screen it opens, services and activities started, and what the test server
 * records. push builds a message and hands it to a fresh MyFirebaseMessagingService. opens reads
 * back a notification by id and returns the class its content intent launches.
 */
package kr.jalvavia.flier_customer_android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import java.util.ArrayList;
import java.util.List;
import com.google.firebase.messaging.RemoteMessage;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.receivers.LocationServiceReceiver;
import kr.jalvavia.flier_customer_android.services.LockScreenService;
import kr.jalvavia.flier_customer_android.services.MyFirebaseMessagingService;
import kr.jalvavia.flier_customer_android.utils.AppPreferences;
import kr.jalvavia.flier_customer_android.views.activities.LocationReceiverFactory;
import kr.jalvavia.flier_customer_android.views.activities.LockscreenActivity;
import kr.jalvavia.flier_customer_android.views.activities.MainActivity;
import kr.jalvavia.flier_customer_android.views.activities.MyGoldActivity;
import kr.jalvavia.flier_customer_android.views.activities.NoticeActivity;
import kr.jalvavia.flier_customer_android.views.activities.QnAListActivity;
import kr.jalvavia.flier_customer_android.views.activities.SessionInvalidateActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages, the new token and the receivers, delivered the way the host delivers them. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    private static MyFirebaseMessagingService push(String key, String message, String extra) {
        // Every message carries a title; key, message, and extra are added only when not null, so
        // a test can leave any of them out.
        RemoteMessage.Builder m = new RemoteMessage.Builder("100000000000@fcm.googleapis.com").addData("title", "Flier");
        if (key != null) m.addData("key", key);
        if (message != null) m.addData("message", message);
        if (extra != null) m.addData("extra", extra);
        // A new service is created for each message and onMessageReceived is called directly,
        // bypassing Firebase delivery.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(m.build());
        return service;
    }

    /** The screen the notification with this id opens. */
    private static String opens(int id) {
        Application app = RuntimeEnvironment.getApplication();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertNotNull("notification " + id, n);
        // Returns the component class of the intent saved in the notification's PendingIntent.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void eachKeySetsItsFlagAndPostsItsNotification() {
        String email = "push0113@test.example";
        TestBackend.signUp(email, "password1", "01130000001");

        // Cleared first so the assertion proves the push set the flag.
        AppPreferences.INSTANCE.setHasNewEvent(false);
        push("NEW_EVENT", null, null);
        assertTrue(AppPreferences.INSTANCE.getHasNewEvent());

        push("NEW_NOTICE", "notice", null);
        assertTrue(AppPreferences.INSTANCE.getHasNewNotice());
        // The notice push posts notification id 5; feedback uses 6, myinfo 4, and both blame and
        // mypointlist use 7.
        assertEquals(NoticeActivity.class.getName(), opens(5));

        push("feedback", "answer", null);
        assertTrue(AppPreferences.INSTANCE.getHasNewQuestionAndAnswerFeedback());
        assertEquals(QnAListActivity.class.getName(), opens(6));

        push("myinfo", null, null);
        assertEquals(MainActivity.class.getName(), opens(4));
        push("blame", null, null);
        assertEquals(MyGoldActivity.class.getName(), opens(7));
        push("mypointlist", "10000 gold", null);
        assertEquals(MyGoldActivity.class.getName(), opens(7));

        push("LOCKSCREEN_FORCED", "false", null);
        assertFalse(AppPreferences.INSTANCE.isLockScreen());
        // Setting it to true also starts the lock-screen service, which is checked next.
        push("LOCKSCREEN_FORCED", "true", null);
        assertTrue(AppPreferences.INSTANCE.isLockScreen());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), service.getComponent().getClassName());

        push("ALIVE_CHECK", "check-0113", null);
        // The message text reaches the server as the account's last_alive_check.
        TestBackend.await(() -> "check-0113".equals(TestBackend.server().account(email).get("last_alive_check").getAsString()));

        MyFirebaseMessagingService tokens = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The new token is sent to the server and stored on the account.
        tokens.onNewToken("token-0113");
        TestBackend.await(() -> "token-0113".equals(TestBackend.server().account(email).get("token").getAsString()));
    }

    @Test
    public void userInsideStoresImageAndAdThenNotifiesMining() {
        // Benefits consent is set before the push that stores the image and ad.
        AppPreferences.INSTANCE.setBenefitsAgree(true);
        // The extra is pipe-separated: type, image URL, and ad id, each stored in preferences.
        push(null, "You are at the shop", "USER_INSIDE|https://cdn.example/ads/a1.png|a1");
        assertEquals("https://cdn.example/ads/a1.png", AppPreferences.INSTANCE.getUserInsideImage());
        assertEquals("a1", AppPreferences.INSTANCE.getUserInsideAdId());
        assertEquals(LockscreenActivity.class.getName(), opens(3));
    }

    @Test
    public void sessionExpiredOpensSessionInvalidate() {
        push(null, null, "SESSION_EXPIRED");
        // Session expiry starts the invalidate screen at once and also posts notification 4, which
        // opens that same screen.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SessionInvalidateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SessionInvalidateActivity.class.getName(), opens(4));
    }

    @Test
    public void installReferrerStoresTheCodeOrPostsThePath() {
        Application app = RuntimeEnvironment.getApplication();
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
        // A referrer with the invitationCode: prefix is stored as the received code.
        app.sendBroadcast(install.putExtra("referrer", "invitationCode:XYZ0113"));
        TestBackend.await(() -> "XYZ0113".equals(AppPreferences.INSTANCE.getReceivedInvitationCode()));

        AppPreferences.INSTANCE.setAdId("ad-0113");
        // putExtra replaces the referrer on the same intent; this plain referrer is sent to the
        // server as an install path along with the stored ad id.
        app.sendBroadcast(install.putExtra("referrer", "utm_source=blog0113"));
        TestBackend.await(() -> TestBackend.server().installs().stream()
                .anyMatch(i -> i.get("path").getAsString().equals("utm_source=blog0113") && i.get("ad_id").getAsString().equals("ad-0113")));
    }

    @Test
    public void locationReceiverReportsProvidersTurningOffAndOn() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        List<Boolean> states = new ArrayList<>();
        LocationServiceReceiver receiver = LocationReceiverFactory.INSTANCE.invoke();
        receiver.setOnStateChangeListener(states::add);
        receiver.registerReceiver(app);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Both providers must be off for the receiver to report false.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        TestBackend.await(() -> !states.isEmpty() && !states.get(states.size() - 1));
        // Turning GPS back on is enough for the next report to be true.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        TestBackend.await(() -> states.get(states.size() - 1));
        // Unregistered so the receiver does not outlive the test.
        receiver.unregisterReceiver(app);
    }
}
