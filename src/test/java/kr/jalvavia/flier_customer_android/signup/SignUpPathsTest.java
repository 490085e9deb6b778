/*
 * Exercises three other ways into an account, each through the screens the app itself starts:
 * Kakao from the intro, sign-in after another account took the phone number, and the step-by-step
 * SignUpActivity. It uses the Screens helpers and the requestCode and enterCode helpers of
 * SignUpTest. The code sent to a phone is read from StubServer by number. After each path the
 * account is read back through the API, and for the first two paths the e-mail kept in
 * AppPreferences is checked as well.
 */
package kr.jalvavia.flier_customer_android.signup;

import static kr.jalvavia.flier_customer_android.signup.Screens.follow;
import static kr.jalvavia.flier_customer_android.signup.Screens.open;
import static kr.jalvavia.flier_customer_android.signup.Screens.tap;
import static kr.jalvavia.flier_customer_android.signup.Screens.type;
import static kr.jalvavia.flier_customer_android.signup.SignUpTest.enterCode;
import static kr.jalvavia.flier_customer_android.signup.SignUpTest.requestCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import com.kakao.auth.Session;
import kr.jalvavia.flier_customer_android.AppStartTest;
import kr.jalvavia.flier_customer_android.R;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.api.ApiManager;
import kr.jalvavia.flier_customer_android.models.UserInfo;
import kr.jalvavia.flier_customer_android.store.AppSessionState;
import kr.jalvavia.flier_customer_android.utils.AppPreferences;
import kr.jalvavia.flier_customer_android.views.activities.IntroActivity;
import kr.jalvavia.flier_customer_android.views.activities.MainActivity;
import kr.jalvavia.flier_customer_android.views.activities.SignInActivity;
import kr.jalvavia.flier_customer_android.views.activities.SignUpActivity;
import kr.jalvavia.flier_customer_android.views.activities.SignUpLastActivity;
import kr.jalvavia.flier_customer_android.views.activities.SignUpPhoneAuthActivity;
import kr.jalvavia.flier_customer_android.views.activities.TermsActivity;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;

/** The other ways into an account: Kakao, a changed phone number, and the older sign-up wizard. */
@RunWith(RobolectricTestRunner.class)
public class SignUpPathsTest {
    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    @Before
    public void startFirebase() {
        TestBackend.startFirebase();
    }

    @Test
    public void kakaoSignUpFromTheIntroThroughTermsAndPhoneAuth() {
        TestBackend.signOut();
        // The Kakao session is shared across the process, so its callbacks are cleared before and
        // after this flow to keep other tests' registrations out.
        Session.getCurrentSession().clearCallbacks();
        Activity intro = follow(AppStartTest.launch(), IntroActivity.class);
        tap(intro, R.id.com_kakao_login);
        TermsActivity terms = follow(intro, TermsActivity.class);
        // The default of false makes a missing isKakao extra fail the check.
        assertTrue(terms.getIntent().getBooleanExtra("isKakao", false));
        tap(terms, R.id.all_term_agree);
        tap(terms, R.id.btn_next);
        SignUpPhoneAuthActivity auth = follow(terms, SignUpPhoneAuthActivity.class);
        enterCode(auth, requestCode(auth, "01040030001"));
        follow(auth, SignUpLastActivity.class);
        UserInfo me = ApiManager.INSTANCE.getApiService().me().blockingFirst();
        // The stored e-mail for a Kakao account begins with the Korean prefix checked here, not
        // with an address.
        assertEquals("Kakao user", me.getName());
        assertEquals("01040030001", me.getPhoneNumber());
        assertTrue(AppPreferences.INSTANCE.getUserEmail().startsWith("카카오"));
        Session.getCurrentSession().clearCallbacks();
    }

    @Test
    public void signInAfterThePhoneMovedToAnotherAccountReverifiesIt() {
        TestBackend.signOut();
        // The second account registers the same phone number, so the first account's number now
        // belongs to someone else.
        TestBackend.signUp("t4-moved@example.com", "abc123", "01040040001");
        TestBackend.signOut();
        TestBackend.signUp("t4-taker@example.com", "abc123", "01040040001");
        TestBackend.signOut();
        SignInActivity signIn = open(SignInActivity.class, new Intent());
        type(signIn, R.id.editTextEmail, "t4-moved@example.com");
        type(signIn, R.id.editTextPassword, "abc123");
        tap(signIn, R.id.login_button);
        SignUpPhoneAuthActivity auth = follow(signIn, SignUpPhoneAuthActivity.class);
        // Signing in as the first account routes to phone authentication with the
        // DUPLICATED_PHONENUMBER flag set.
        assertTrue(auth.getIntent().getBooleanExtra("DUPLICATED_PHONENUMBER", false));
        // Verifying a new number leads to the main screen. The server then holds the new number,
        // and the stored e-mail is still the first account's.
        enterCode(auth, requestCode(auth, "01040040002"));
        follow(auth, MainActivity.class);
        assertEquals("01040040002", ApiManager.INSTANCE.getApiService().me().blockingFirst().getPhoneNumber());
        assertEquals("t4-moved@example.com", AppPreferences.INSTANCE.getUserEmail());
    }

    /** Nothing in the app starts the older wizard, so it is opened as registered, by its class. */
    @Test
    public void olderWizardSignsUpWithGenderBirthDateAndPhone() {
        TestBackend.signOut();
        // The sign-up data lives in a shared singleton, so the Kakao flag is set here instead of
        // relying on what an earlier test left.
        AppSessionState.Companion.getInstance().getUserSignUpData().setKakaoUser(false);
        SignUpActivity wizard = open(SignUpActivity.class, new Intent().putExtra("MARKETING", false));
        // Each Next tap advances one step of the wizard: gender, then birth date, then phone
        // number.
        tap(wizard, R.id.lin_female);
        tap(wizard, R.id.btn_next);
        type(wizard, R.id.edit_birth_date, "990101");
        tap(wizard, R.id.btn_next);
        type(wizard, R.id.edit_phone_number, "01040050001");
        tap(wizard, R.id.btn_next);
        // Waits for both the code to reach the stub server and the code step to become visible
        // before typing into it.
        TestBackend.await(() -> StubServer.lastAuthCode("01040050001") != null
                && wizard.findViewById(R.id.group_step_auth).getVisibility() == android.view.View.VISIBLE);
        type(wizard, R.id.edit_auth_code, StubServer.lastAuthCode("01040050001"));
        tap(wizard, R.id.btn_next);
        follow(wizard, SignUpLastActivity.class);
        assertEquals("F", ApiManager.INSTANCE.getApiService().me().blockingFirst().getSex());
    }
}
