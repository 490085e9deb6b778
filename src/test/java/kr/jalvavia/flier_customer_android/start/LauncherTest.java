package kr.jalvavia.flier_customer_android.start;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import kr.jalvavia.flier_customer_android.AppStartTest;
import kr.jalvavia.flier_customer_android.R;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.constants.ConnectionProblemType;
import kr.jalvavia.flier_customer_android.views.activities.ConnectionProblemActivity;
import kr.jalvavia.flier_customer_android.views.activities.SignUpLastActivity;
import kr.jalvavia.flier_customer_android.views.activities.SplashActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher with a session, with a push token and with the server unreachable. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    /** The host installs the manifest's providers; Robolectric doesn't, so Firebase's is set up here. */
    @Before
    public void installFirebase() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "kr.jalvavia.flier_customer_android.firebaseinitprovider");
    }

    @Test
    public void withASessionTheLauncherOpensTheScreenNavigationUtilsPicks() {
        TestBackend.signUp("t3-start@flier.test", "pass1234", "01030000001");
        // a new user has neither the trial point nor a sex: NavigationUtils sends it to the extra info
        Intent next = TestBackend.nextActivity(AppStartTest.launch());
        assertEquals(SignUpLastActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withAPushTokenTheLauncherUploadsItForTheSession() throws Exception {
        TestBackend.signUp("t3-token@flier.test", "pass1234", "01030000002");
        firebaseToken("t3-push-token");
        try {
            AppStartTest.launch();
            TestBackend.await(() -> "t3-push-token".equals(TestBackend.server().tokenOf("t3-token@flier.test")));
        } finally {
            firebaseToken(null);
        }
    }

    @Test
    public void withTheServerDownTheLauncherShowsTheProblemAndRetryReturnsToTheSplash() {
        TestBackend.server().setDown(true);
        try {
            Intent problem = TestBackend.nextActivity(AppStartTest.launch());
            assertEquals(ConnectionProblemType.NETWORK_ERROR, problem.getSerializableExtra("connectionProblemType"));
            Activity screen = Robolectric.buildActivity(ConnectionProblemActivity.class, problem).setup().get();
            assertEquals("재시도", ((TextView) screen.findViewById(R.id.textView_button)).getText().toString());
            TestBackend.server().setDown(false);
            screen.findViewById(R.id.container_button).performClick();
            assertEquals(SplashActivity.class.getName(), TestBackend.nextActivity(screen).getComponent().getClassName());
        } finally {
            TestBackend.server().setDown(false);
        }
    }

    /** Puts an issued push token into (or, for null, takes it out of) Firebase's own token store. */
    private static void firebaseToken(String token) throws Exception {
        FirebaseInstanceId.getInstance();
        String key = "|T|" + FirebaseApp.getInstance().getOptions().getGcmSenderId() + "|*";
        for (Field store : FirebaseInstanceId.class.getDeclaredFields()) {
            if (!Modifier.isStatic(store.getModifiers()) || store.getType().isPrimitive()) continue;
            store.setAccessible(true);
            Object value = store.get(null);
            for (Field f : value == null ? new Field[0] : value.getClass().getDeclaredFields()) {
                if (f.getType() != SharedPreferences.class) continue;
                f.setAccessible(true);
                SharedPreferences.Editor edit = ((SharedPreferences) f.get(value)).edit();
                (token == null ? edit.remove(key) : edit.putString(key, new JSONObject().put("token", token)
                        .put("appVersion", "150").put("timestamp", System.currentTimeMillis()).toString())).commit();
            }
        }
    }
}
