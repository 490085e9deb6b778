/*
 * Checks the app's HTTP layer against the stub server. A session cookie kept in ContextCookieStore
 * outlives the client that received it. Replies parse into models, and errors keep a readable
 * error code.
 */
package kr.jalvavia.flier_customer_android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import java.net.CookieManager;
import java.net.CookiePolicy;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.models.UserInfo;
import kr.jalvavia.flier_customer_android.store.ContextCookieStore;
import kr.jalvavia.flier_customer_android.utils.AppUtils;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {
    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    /**
     * Each call builds a new OkHttpClient. Only the ContextCookieStore on the application context
     * links two of them, and CookiePolicy.ACCEPT_ALL keeps every cookie the server sets.
     */
    private static OkHttpClient clientWithStoredCookies() {
        Context context = RuntimeEnvironment.getApplication();
        return new OkHttpClient.Builder()
                .cookieJar(new JavaNetCookieJar(new CookieManager(new ContextCookieStore(context), CookiePolicy.ACCEPT_ALL)))
                .build();
    }

    @Test
    public void sessionCookieSurvivesANewClient() throws Exception {
        ApiService first = new Retrofit.Builder().baseUrl(TestBackend.server().url())
                .client(clientWithStoredCookies())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiService.class);
        // Signing up through the first client stores the session cookie.
        TestBackend.signUp(first, "cookie@example.com", "abc123", "01012340001");
        // A second, brand-new client reaches the signed-in me endpoint, which works only if the
        // cookie comes back from the store.
        try (Response response = clientWithStoredCookies().newCall(new Request.Builder()
                .url(TestBackend.server().url() + "/v1/customers/me").build()).execute()) {
            assertEquals(200, response.code());
            assertEquals(true, response.body().string().contains("cookie@example.com"));
        }
    }

    @Test
    public void answersParseIntoModelsAndErrorsCarryTheirCode() {
        TestBackend.signUp("models@example.com", "abc123", "01012340002");
        UserInfo me = ApiManager.INSTANCE.getApiService().me().blockingFirst();
        assertEquals("models@example.com", me.getEmail());
        try {
            // A wrong password fails as HttpException, and getErrorMessage reads the error body as
            // "INVALID_PASSWORD".
            ApiManager.INSTANCE.getApiService().signIn("models@example.com", "wrong1", "", "", "", "").blockingFirst();
            fail("a wrong password must fail");
        } catch (HttpException e) {
            assertEquals("INVALID_PASSWORD", AppUtils.INSTANCE.getErrorMessage(e.response().errorBody()));
        }
    }
}
