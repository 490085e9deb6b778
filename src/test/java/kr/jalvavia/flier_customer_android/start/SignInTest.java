/*
 * Sign-in from the intro screen. The helpers sign out, open the intro, follow its login link to
 * SignInActivity and fill and submit the form. The tests check a good sign-in, an empty e-mail
 * rejected by the form, a wrong password rejected by the server, and a Kakao login for an account
 * registered through the API.
 */
package kr.jalvavia.flier_customer_android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import kr.jalvavia.flier_customer_android.R;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.api.ApiManager;
import kr.jalvavia.flier_customer_android.api.ApiService;
import kr.jalvavia.flier_customer_android.views.activities.IntroActivity;
import kr.jalvavia.flier_customer_android.views.activities.SignInActivity;
import kr.jalvavia.flier_customer_android.views.activities.SignUpLastActivity;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/** From the intro: e-mail sign-in (right and wrong input) and the Kakao login. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @BeforeClass
    public static void startServer() {
        // Only the call's effect matters: the shared server is running before any test in the
        // class.
        TestBackend.server();
    }

    @Before
    public void installFirebase() {
        // Firebase is started before each test, since the sign-in screens run against an
        // initialised app.
        TestBackend.startFirebase();
    }

    /** The intro as the launcher opens it without a session (AppStartTest). */
    private static Activity intro() {
        // Signing out first makes the intro look as the launcher shows it to a user with no
        // session, even after an earlier sign-up.
        TestBackend.signOut();
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Runs the intro's posted main-looper work before its views are tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return intro;
    }

    private static Activity signInScreen() {
        Activity intro = intro();
        // The tap must start SignInActivity; it is then built from that same intent, so any extras
        // the intro set reach it.
        intro.findViewById(R.id.textView_login).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SignInActivity.class, next).setup().get();
    }

    /**
     * Both fields are set on every call, so a second submit on the same screen replaces the
     * earlier input.
     */
    private static void submit(Activity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.editTextPassword)).setText(password);
        screen.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void emailSignInFromTheIntroReachesTheUsersScreen() {
        TestBackend.signUp("t3-signin@flier.test", "pass1234", "01030000003");
        Activity screen = signInScreen();
        submit(screen, "t3-signin@flier.test", "pass1234");
        // A new user has neither sex nor trial point yet, so a good sign-in leads to the
        // extra-info screen.
        assertEquals(SignUpLastActivity.class.getName(), TestBackend.nextActivity(screen).getComponent().getClassName());
    }

    @Test
    public void anEmptyFieldIsCaughtOnTheFormAndAWrongPasswordByTheServer() {
        TestBackend.signUp("t3-wrong@flier.test", "pass1234", "01030000004");
        Activity screen = signInScreen();
        submit(screen, "", "pass1234");
        // An empty e-mail is caught before any request, so the toast is there right after the tap.
        assertEquals("이메일을 입력하세요", ShadowToast.getTextOfLatestToast());
        submit(screen, "t3-wrong@flier.test", "wrong999");
        TextView message = screen.findViewById(R.id.textViewMessage);
        // The wrong-password message comes back from the server, so the text is polled until it
        // arrives.
        TestBackend.await(() -> message.getText().toString().equals("비밀번호가 올바르지 않습니다."));
        // A failed sign-in must not start any screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void kakaoLoginFromTheIntroSignsInTheKakaoUser() {
        ApiService api = ApiManager.INSTANCE.getApiService();
        // Registers the Kakao account directly: an auth code is requested for the phone, read back
        // from StubServer and passed to signUpV2 with the Kakao id and token.
        api.userAuth("01030000005", "signup").blockingFirst();
        api.signUpV2(StubServer.lastAuthCode("01030000005"), "A", "", "", false, "Kakao", "1030000005", "kakao-token").blockingFirst();
        // The property is set to the id the account was registered with above, and is cleared in
        // finally so that later tests do not see it.
        System.setProperty("kakao.user.id", "1030000005");
        try {
            Activity intro = intro();
            intro.findViewById(R.id.com_kakao_login).performClick();
            assertEquals(SignUpLastActivity.class.getName(), TestBackend.nextActivity(intro).getComponent().getClassName());
        } finally {
            System.clearProperty("kakao.user.id");
        }
    }
}
