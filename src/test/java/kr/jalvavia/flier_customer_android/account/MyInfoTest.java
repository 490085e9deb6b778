/*
 * Drives the my-info screen and each account change through the real activities under Robolectric,
 * against the stub server. Each test signs up a fresh user with a unique phone number from
 * Steps.phone and clicks the views a user would. Each next activity is started from the intent the
 * previous one fired. Results are checked on the server, mostly through api().me() on the shared
 * client that holds the session, or by signing in again. Waits go through TestBackend.await, so a
 * screen that never reacts fails after ten seconds.
 */
package kr.jalvavia.flier_customer_android.account;

import static kr.jalvavia.flier_customer_android.account.Steps.api;
import static kr.jalvavia.flier_customer_android.account.Steps.open;
import static kr.jalvavia.flier_customer_android.account.Steps.phone;
import static kr.jalvavia.flier_customer_android.account.Steps.signedInMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import kr.jalvavia.flier_customer_android.utils.AppPreferences;
import kr.jalvavia.flier_customer_android.views.activities.ChangedPhoneNumberActivity;
import kr.jalvavia.flier_customer_android.views.activities.ChangedPhoneNumberAuthActivity;
import kr.jalvavia.flier_customer_android.views.activities.EmailChangeActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import android.widget.CheckBox;
import android.widget.TextView;
import kr.jalvavia.flier_customer_android.R;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.views.activities.AuthNumberInputActivity;
import kr.jalvavia.flier_customer_android.views.activities.ConfirmPasswordActivity;
import kr.jalvavia.flier_customer_android.views.activities.EmailToUseActivity;
import kr.jalvavia.flier_customer_android.views.activities.IntroActivity;
import kr.jalvavia.flier_customer_android.views.activities.MainActivity;
import kr.jalvavia.flier_customer_android.views.activities.MyInfoActivity;
import kr.jalvavia.flier_customer_android.views.activities.NameChangeActivity;
import kr.jalvavia.flier_customer_android.views.activities.PasswordChangeActivity;
import kr.jalvavia.flier_customer_android.views.activities.PhoneNumberChangeActivity;
import kr.jalvavia.flier_customer_android.views.activities.SecessionActivity;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import retrofit2.HttpException;
import stubserver.StubServer;

/** Issue 11: my info and the account changes, each reached from the "more" tab. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {
    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    /** The push token is read on these screens. */
    @Before
    public void startFirebase() {
        // This runs before every test because each test gets a new application.
        TestBackend.startFirebase();
    }

    /**
     * The profile loads in the background, so the helper waits until the phone row holds 10 or 11
     * digits. A Steps.phone() number such as 01110000001 has 11.
     */
    private static MyInfoActivity myInfo(MainActivity main) {
        main.findViewById(R.id.my_info_name).performClick();
        MyInfoActivity info = open(main, MyInfoActivity.class);
        TestBackend.await(() -> ((TextView) info.findViewById(R.id.phone_number)).getText().toString().matches("\\d{10,11}"));
        return info;
    }

    /**
     * Sets the text directly without key events; text watchers on the field still run.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String toast() {
        // Only the latest toast is read; an older message is lost once a newer toast appears.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void myInfoShowsTheProfileAndLogsOut() {
        String phone = phone();
        MyInfoActivity info = myInfo(signedInMain("t11-info@example.com", "abc123", phone));
        // The account row shows the e-mail and the phone row shows the number given at sign-up.
        assertEquals("t11-info@example.com", ((TextView) info.findViewById(R.id.account_condition)).getText().toString());
        assertEquals(phone, ((TextView) info.findViewById(R.id.phone_number)).getText().toString());
        info.findViewById(R.id.ll_logout).performClick();
        // The logout dialog is found through ShadowDialog once its logout button exists.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.buttonLogout) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonLogout).performClick();
        Steps.started(info, IntroActivity.class);
    }

    @Test
    public void nameChangeIsCheckedThenReadBackThroughMe() {
        MyInfoActivity info = myInfo(signedInMain("t11-name@example.com", "abc123", phone()));
        info.findViewById(R.id.myInfoNameModify).performClick();
        NameChangeActivity change = open(info, NameChangeActivity.class);
        type(change, R.id.editText_name, "");
        // An empty name is refused on the spot: the toast is read right after the click, with no
        // wait.
        change.findViewById(R.id.name_input_ok).performClick();
        assertEquals("사용자명을 입력해주세요", toast());
        type(change, R.id.editText_name, "Bee");
        change.findViewById(R.id.name_input_ok).performClick();
        TestBackend.await(change::isFinishing);
        // Finishing alone does not prove the save, so the name is read back from the server.
        assertEquals("Bee", api().me().blockingFirst().getName());
    }

    @Test
    public void phoneChangeRefusesAWrongCodeAndTakesTheRightOne() {
        MyInfoActivity info = myInfo(signedInMain("t11-phone@example.com", "abc123", phone()));
        String newPhone = phone();
        info.findViewById(R.id.phone_number).performClick();
        PhoneNumberChangeActivity change = open(info, PhoneNumberChangeActivity.class);
        type(change, R.id.et_phone_number, newPhone);
        change.findViewById(R.id.phone_number_input_ok).performClick();
        AuthNumberInputActivity auth = open(change, AuthNumberInputActivity.class);
        String code = TestBackend.await(() -> StubServer.lastAuthCode(newPhone));
        // The wrong code is picked so it differs from the real one: "1111" when the real code is
        // "0000", otherwise "0000".
        type(auth, R.id.et_auth_number, code.equals("0000") ? "1111" : "0000");
        auth.findViewById(R.id.auth_code_input_ok).performClick();
        // The refusal comes after a server round trip, so the toast is awaited.
        TestBackend.await(() -> auth.getString(R.string.auth_code_fail).equals(toast()));
        type(auth, R.id.et_auth_number, code);
        auth.findViewById(R.id.auth_code_input_ok).performClick();
        TestBackend.await(auth::isFinishing);
        assertEquals(newPhone, api().me().blockingFirst().getPhoneNumber());
    }

    @Test
    public void passwordChangeFollowsTheRulesThenSignsInWithTheNewOne() {
        MyInfoActivity info = myInfo(signedInMain("t11-pw@example.com", "abc123", phone()));
        info.findViewById(R.id.pw_change).performClick();
        ConfirmPasswordActivity confirm = open(info, ConfirmPasswordActivity.class);
        type(confirm, R.id.et_pw, "abc123");
        confirm.findViewById(R.id.pw_confirm_next).performClick();
        PasswordChangeActivity change = open(confirm, PasswordChangeActivity.class);
        type(change, R.id.et_pw, "lettersonly");
        type(change, R.id.et_pw_confirm, "lettersonly");
        change.findViewById(R.id.pw_change_ok).performClick();
        // A password of letters only is refused without waiting, so the screen is still open right
        // after the click.
        assertTrue(!change.isFinishing());
        type(change, R.id.et_pw, "new456");
        type(change, R.id.et_pw_confirm, "new456");
        change.findViewById(R.id.pw_change_ok).performClick();
        TestBackend.await(change::isFinishing);
        // The old session is ended so the sign-in below stands alone; blockingFirst throws
        // HttpException if the new password is refused.
        TestBackend.signOut();
        api().signIn("t11-pw@example.com", "new456", "", "", "", "").blockingFirst();
    }

    @Test
    public void theAccountRowChangesTheEmailAfterThePasswordIsConfirmed() {
        MyInfoActivity info = myInfo(signedInMain("t11-email@example.com", "abc123", phone()));
        info.findViewById(R.id.account_condition).performClick();
        ConfirmPasswordActivity confirm = open(info, ConfirmPasswordActivity.class);
        type(confirm, R.id.et_pw, "abc123");
        confirm.findViewById(R.id.pw_confirm_next).performClick();
        EmailChangeActivity change = open(confirm, EmailChangeActivity.class);
        type(change, R.id.et_email, "t11-email@example.com");
        change.findViewById(R.id.email_input_ok).performClick();
        // Re-entering the current address is refused at once with the same-email toast.
        assertEquals(change.getString(R.string.there_is_same_email_address), toast());
        type(change, R.id.et_email, "t11-email2@example.com");
        change.findViewById(R.id.email_input_ok).performClick();
        TestBackend.await(change::isFinishing);
        assertEquals("t11-email2@example.com", api().me().blockingFirst().getEmail());
    }

    @Test
    public void aKakaoUserRegistersAnEmailAccount() {
        String phone = phone();
        api().userAuth(phone, "signup").blockingFirst();
        // The user is created by signUpV2 with no e-mail, then given the trial point, as
        // signedInMain also does before launching.
        api().signUpV2(StubServer.lastAuthCode(phone), "A", "", "", false, "K", "5123456789012", "kt").blockingFirst();
        api().trialMining().blockingFirst();
        MyInfoActivity info = myInfo(Steps.launchMain());
        // The account row shows a label that ends in the last four digits of the id, 9012 from
        // 5123456789012.
        assertEquals("카카오9012", ((TextView) info.findViewById(R.id.account_condition)).getText().toString());
        info.findViewById(R.id.ll_logout).performClick();
        // For this user, the logout dialog offers account creation; the test waits for its
        // textViewCreateAccount view.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textViewCreateAccount) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewCreateAccount).performClick();
        // The e-mail screen is started by info, the activity behind the dialog.
        EmailToUseActivity email = open(info, EmailToUseActivity.class);
        type(email, R.id.et_email, "t11-kakao@example.com");
        email.findViewById(R.id.email_input_next).performClick();
        PasswordChangeActivity password = open(email, PasswordChangeActivity.class);
        type(password, R.id.et_pw, "kakao123");
        type(password, R.id.et_pw_confirm, "kakao123");
        password.findViewById(R.id.pw_change_ok).performClick();
        TestBackend.await(password::isFinishing);
        TestBackend.signOut();
        api().signIn("t11-kakao@example.com", "kakao123", "", "", "", "").blockingFirst();
    }

    @Test
    public void leavingTheServiceEndsTheAccount() {
        MyInfoActivity info = myInfo(signedInMain("t11-out@example.com", "abc123", phone()));
        info.findViewById(R.id.out_request_btn).performClick();
        SecessionActivity out = open(info, SecessionActivity.class);
        ((CheckBox) out.findViewById(R.id.destroy_agree)).setChecked(true);
        out.findViewById(R.id.app_secession_btn).performClick();
        TestBackend.await(out::isFinishing);
        try {
            api().signIn("t11-out@example.com", "abc123", "", "", "", "").blockingFirst();
            fail("signed in after leaving");
        } catch (HttpException gone) {
            // After leaving, the server answers the old credentials with 404.
            assertEquals(404, gone.code());
        }
    }

    @Test
    public void aNumberTakenByANewerAccountIsReplacedAtSignIn() {
        String taken = phone(), fresh = phone();
        TestBackend.signUp("t11-moved@example.com", "abc123", taken);
        api().trialMining().blockingFirst();
        // The second sign-up reuses the first account's number, so that number now belongs to a
        // newer account.
        TestBackend.signUp("t11-newer@example.com", "abc123", taken);
        TestBackend.signOut();
        AppPreferences.INSTANCE.setAdId("ad-test");
        // The screen is started directly, with the old account's e-mail and password as extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangedPhoneNumberActivity.class)
                .putExtra("email", "t11-moved@example.com").putExtra("password", "abc123");
        ChangedPhoneNumberActivity ask = Robolectric.buildActivity(ChangedPhoneNumberActivity.class, intent).setup().get();
        type(ask, R.id.edit_phone_number, fresh); // a whole number pasted at once submits itself
        ChangedPhoneNumberAuthActivity auth = open(ask, ChangedPhoneNumberAuthActivity.class);
        type(auth, R.id.edit_auth_code, TestBackend.await(() -> StubServer.lastAuthCode(fresh)));
        auth.findViewById(R.id.confirm_next).performClick();
        Steps.started(auth, MainActivity.class);
        // A correct code leads to MainActivity, and the account now holds the fresh number.
        assertEquals(fresh, api().me().blockingFirst().getPhoneNumber());
    }

    @Test
    public void theEmailIsChangedAfterThePasswordIsConfirmed() {
        TestBackend.signUp("t11-mail@example.com", "abc123", phone());
        // passwordType "account" sends the confirm screen on to EmailChangeActivity, which open()
        // waits for.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmPasswordActivity.class)
                .putExtra("passwordType", "account").putExtra("email", "t11-mail@example.com");
        ConfirmPasswordActivity confirm = Robolectric.buildActivity(ConfirmPasswordActivity.class, intent).setup().get();
        type(confirm, R.id.et_pw, "abc123");
        confirm.findViewById(R.id.pw_confirm_next).performClick();
        EmailChangeActivity change = open(confirm, EmailChangeActivity.class);
        type(change, R.id.et_email, "t11-mail2@example.com");
        change.findViewById(R.id.email_input_ok).performClick();
        TestBackend.await(change::isFinishing);
        assertEquals("t11-mail2@example.com", api().me().blockingFirst().getEmail());
    }

    @Test
    public void aDialogOpenWhenTheScreenIsRecreatedIsDropped() {
        MainActivity main = signedInMain("t11-recreate@example.com", "abc123", phone());
        main.findViewById(R.id.my_info_name).performClick();
        // The controller is built from the intent that main fired, so recreate() can run on it;
        // open() would return only the activity.
        ActivityController<MyInfoActivity> screen = Robolectric.buildActivity(MyInfoActivity.class, Steps.started(main, MyInfoActivity.class)).setup();
        screen.get().findViewById(R.id.ll_logout).performClick();
        // The dialog is a fragment tagged "LogoutDialog", and the test waits for it before
        // recreating.
        TestBackend.await(() -> screen.get().getSupportFragmentManager().findFragmentByTag("LogoutDialog") != null);
        // Recreating destroys and rebuilds the activity as on a configuration change; after
        // idling, no fragment with that tag may remain.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("LogoutDialog"));
    }
}
