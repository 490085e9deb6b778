package kr.jalvavia.flier_customer_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.google.firebase.provider.FirebaseInitProvider;
import java.util.function.Supplier;
import kr.jalvavia.flier_customer_android.api.ApiManager;
import kr.jalvavia.flier_customer_android.api.ApiService;
import kr.jalvavia.flier_customer_android.models.LoginResult;
import org.robolectric.Robolectric;
import retrofit2.HttpException;
import stubserver.StubServer;

/** Starts the stand-in server once per test JVM and points the app's settings at it. */
public final class TestBackend {
    private static StubServer server;

    private TestBackend() {}

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("flier.api.url", server.url());
            System.setProperty("realstep.url", server.url());
        }
        return server;
    }

    /** Firebase as the host starts it through the manifest's provider (Robolectric starts no providers). */
    public static void startFirebase() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "kr.jalvavia.flier_customer_android.firebaseinitprovider");
    }

    /** Signs up an e-mail account the way the app does: SMS code for the phone, then sign-up. */
    public static LoginResult signUp(String email, String password, String phone) {
        return signUp(ApiManager.INSTANCE.getApiService(), email, password, phone);
    }

    public static LoginResult signUp(ApiService api, String email, String password, String phone) {
        api.userAuth(phone, "signup").blockingFirst();
        return api.signUpV2byEmail(StubServer.lastAuthCode(phone), "A", "", "", false, "", email, password).blockingFirst();
    }

    /** Ends the server session that an earlier test left in the app's shared HTTP client. */
    public static void signOut() {
        try {
            ApiManager.INSTANCE.getApiService().logout().blockingFirst();
        } catch (HttpException noSession) {
            // nothing to end
        }
    }

    /** Runs the main looper until the condition holds or ten seconds pass. */
    public static <T> T await(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** The next activity the given one starts, waiting for the app's background calls. */
    public static Intent nextActivity(Activity activity) {
        return await(() -> shadowOf(activity).getNextStartedActivity());
    }
}
