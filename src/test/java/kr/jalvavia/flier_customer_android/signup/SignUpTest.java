/*
 * Opens each sign-up screen from the place the app opens it and follows the intents it starts. The
 * terms test reaches TermsActivity from the intro. The e-mail test opens the form with a MARKETING
 * extra and checks what it passes on. The phone test opens authentication with those same extras.
 * requestCode and enterCode are also used by SignUpPathsTest: the first types a number, waits for
 * the mm:ss countdown and returns the code StubServer recorded, and the second types a code and
 * taps Next.
 */
package kr.jalvavia.flier_customer_android.signup;

import static kr.jalvavia.flier_customer_android.signup.Screens.follow;
import static kr.jalvavia.flier_customer_android.signup.Screens.open;
import static kr.jalvavia.flier_customer_android.signup.Screens.tap;
import static kr.jalvavia.flier_customer_android.signup.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import kr.jalvavia.flier_customer_android.AppStartTest;
import kr.jalvavia.flier_customer_android.R;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.api.ApiManager;
import kr.jalvavia.flier_customer_android.models.UserInfo;
import kr.jalvavia.flier_customer_android.utils.AppPreferences;
import kr.jalvavia.flier_customer_android.views.activities.EmailAccountActivity;
import kr.jalvavia.flier_customer_android.views.activities.IntroActivity;
import kr.jalvavia.flier_customer_android.views.activities.SignUpLastActivity;
import kr.jalvavia.flier_customer_android.views.activities.SignUpPhoneAuthActivity;
import kr.jalvavia.flier_customer_android.views.activities.TermsActivity;
import kr.jalvavia.flier_customer_android.views.activities.WebViewActivity;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/** Terms, the e-mail account form and phone authentication, each from the screen that opens it in the app. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    @Before
    public void startFirebase() {
        TestBackend.startFirebase();
    }

    @Test
    public void termsFromTheIntroGateNextOpenEachTermAndLeadToTheEmailForm() {
        TestBackend.signOut();
        Activity intro = follow(AppStartTest.launch(), IntroActivity.class);
        tap(intro, R.id.btn_signup);
        TermsActivity terms = follow(intro, TermsActivity.class);

        // Next with no terms ticked shows the required-terms toast. peekNextStartedActivity leaves
        // the queue unchanged while proving that nothing started.
        tap(terms, R.id.btn_next);
        assertEquals("필수항목에 동의를 해주셔야 합니다", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(terms).peekNextStartedActivity());

        // The all-agree box ticks all five term boxes.
        tap(terms, R.id.all_term_agree);
        for (int box : new int[]{R.id.cb_terms1, R.id.cb_terms2, R.id.cb_terms3, R.id.cb_terms4, R.id.cb_terms5}) {
            assertTrue(((CheckBox) terms.findViewById(box)).isChecked());
        }
        // Each term's arrow must start a web screen whose url extra is an https address.
        for (int term : new int[]{R.id.onServiceTermNext, R.id.onPersonalTermNext, R.id.onLocationInformationTermNext,
                R.id.onLocationTermNext, R.id.onMarketingTermNext}) {
            tap(terms, term);
            Intent page = TestBackend.nextActivity(terms);
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(page.getStringExtra("url").startsWith("https://"));
        }
        // Back from the last term page, the marketing tick is the user's, not the stored refusal.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(terms);
        assertTrue(((CheckBox) terms.findViewById(R.id.cb_terms4)).isChecked());
        // Unticking cb_terms4 on its own also clears the all-agree box.
        tap(terms, R.id.cb_terms4);
        assertFalse(((CheckBox) terms.findViewById(R.id.all_term_agree)).isChecked());

        // With cb_terms4 off, Next opens the e-mail form with MARKETING false and stores the
        // refusal in AppPreferences.
        tap(terms, R.id.btn_next);
        Intent next = TestBackend.nextActivity(terms);
        assertEquals(EmailAccountActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("MARKETING", true));
        assertFalse(AppPreferences.INSTANCE.isMarketingAgree());
    }

    @Test
    public void emailFormRejectsAUsedAddressAndPassesTheAccountOn() {
        TestBackend.signOut();
        TestBackend.signUp("t4-used@example.com", "abc123", "01040010001");
        TestBackend.signOut();
        EmailAccountActivity form = open(EmailAccountActivity.class,
                new Intent().putExtra("MARKETING", true));
        type(form, R.id.et_email_account, "t4-used");
        tap(form, R.id.spinner_select_text);
        Spinner domains = form.findViewById(R.id.email_spinner);
        // The last spinner entry shows a free-text domain field instead of a fixed domain.
        domains.setSelection(domains.getCount() - 1);
        // Runs the selection handling posted to the main looper before the field's visibility is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.et_email_type).getVisibility());
        type(form, R.id.et_email_type, "example.com");
        // The two passwords differ only in the last character, and the form refuses them with a
        // toast without starting anything.
        type(form, R.id.password, "pw+8212");
        type(form, R.id.password_confirm, "pw+821");
        tap(form, R.id.account_info_next_btn);
        assertEquals("비밀번호가 맞지 않습니다.", ShadowToast.getTextOfLatestToast());

        // Matching passwords reach the server, which reports the address as taken; the toast
        // arrives asynchronously, hence the wait.
        type(form, R.id.password_confirm, "pw+8212");
        tap(form, R.id.account_info_next_btn);
        TestBackend.await(() -> "이미 사용중인 이메일 주소입니다".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(form).peekNextStartedActivity());

        // Changing only the local part gives an unused address. The form then hands the joined
        // e-mail, the password and the MARKETING value it was opened with to phone authentication.
        type(form, R.id.et_email_account, "t4-new");
        tap(form, R.id.account_info_next_btn);
        Intent next = TestBackend.nextActivity(form);
        assertEquals(SignUpPhoneAuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t4-new@example.com", next.getStringExtra("email"));
        assertEquals("pw+8212", next.getStringExtra("password"));
        assertTrue(next.getBooleanExtra("MARKETING", false));
    }

    /** Asks for a code for the phone on an auth screen and waits for the countdown it starts. */
    static String requestCode(Activity auth, String phone) {
        type(auth, R.id.edit_phone_number, phone);
        assertEquals(View.VISIBLE, auth.findViewById(R.id.request_auth_number).getVisibility());
        tap(auth, R.id.request_auth_number);
        // The countdown shows as two digits, a colon and two digits with a leading 0, for example
        // 02:59. Once it appears, the code has been requested.
        TestBackend.await(() -> ((TextView) auth.findViewById(R.id.auth_number)).getText().toString().matches("0\\d:\\d\\d"));
        return StubServer.lastAuthCode(phone);
    }

    /**
     * Types the code and taps Next; the result shows up later as a toast or a started screen,
     * which the caller checks.
     */
    static void enterCode(Activity auth, String code) {
        type(auth, R.id.edit_auth_number, code);
        tap(auth, R.id.phoneAuth_btn_next);
    }

    @Test
    public void phoneAuthRejectsAWrongCodeThenSignsUpByEmail() {
        TestBackend.signOut();
        SignUpPhoneAuthActivity auth = open(SignUpPhoneAuthActivity.class, new Intent()
                .putExtra("email", "t4-phone@example.com").putExtra("password", "abc123").putExtra("MARKETING", false));
        String code = requestCode(auth, "01040020001");
        // Swaps the first digit, 0 to 1 and anything else to 0, so the code keeps its length but
        // is wrong; 123456 becomes 023456.
        enterCode(auth, (code.charAt(0) == '0' ? "1" : "0") + code.substring(1));
        TestBackend.await(() -> auth.getString(R.string.auth_code_fail).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast, the code field is emptied.
        assertEquals("", ((TextView) auth.findViewById(R.id.edit_auth_number)).getText().toString());

        // The real code completes sign-up by e-mail and leads to SignUpLastActivity. The server
        // then holds the e-mail from the extras and the verified number.
        enterCode(auth, code);
        follow(auth, SignUpLastActivity.class);
        UserInfo me = ApiManager.INSTANCE.getApiService().me().blockingFirst();
        assertEquals("t4-phone@example.com", me.getEmail());
        assertEquals("01040020001", me.getPhoneNumber());
    }
}
