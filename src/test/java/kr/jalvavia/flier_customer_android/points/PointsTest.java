/*
 * Checks points, withdrawals and invitations through the screens reached from the main screen,
 * with server state set up through direct API calls. identify gives the signed-in user a name and
 * 40000 granted points, which together with the account's earlier 100 makes a balance of 40100.
 * The withdrawal tests then spend 30000 of it, leaving 10100. Screens are opened from the intent
 * the previous screen started, through Steps.open.
 */
package kr.jalvavia.flier_customer_android.points;

import static kr.jalvavia.flier_customer_android.account.Steps.api;
import static kr.jalvavia.flier_customer_android.account.Steps.open;
import static kr.jalvavia.flier_customer_android.account.Steps.phone;
import static kr.jalvavia.flier_customer_android.account.Steps.signedInMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import kr.jalvavia.flier_customer_android.R;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.account.Steps;
import kr.jalvavia.flier_customer_android.views.activities.MainActivity;
import kr.jalvavia.flier_customer_android.views.activities.MyGoldActivity;
import kr.jalvavia.flier_customer_android.views.activities.VisitHistoryShareActivity;
import kr.jalvavia.flier_customer_android.views.activities.WithdrawalsRequestActivity;
import kr.jalvavia.flier_customer_android.views.activities.WithdrawalsRequestConfirmActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 12: points, withdrawal and invitations, each reached from the "more" tab. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {
    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Withdrawals need an identified user with a name (the holder's) and enough points. */
    private static void identify(String email) {
        // Sets the user's name to "A"; the withdrawal form must use the same holder name.
        api().changeCustomerInfo("", "A", "", "").blockingFirst();
        TestBackend.server().grantPoints(email, 40000, "visit");
    }

    /** Opens the bank picker and picks the first bank by position, as a tap on its cell does. */
    private static void pickBank(WithdrawalsRequestConfirmActivity confirm) {
        confirm.findViewById(R.id.choise_bank).performClick();
        GridView grid = confirm.findViewById(R.id.bank_gridview);
        // Builds the cell view for position 0 from the adapter and passes it as a click on that
        // item, with id 0.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
    }

    @Test
    public void myGoldListsTheMonthsGrantsAndWithdrawal() {
        MainActivity main = signedInMain("t12-gold@example.com", "abc123", phone());
        identify("t12-gold@example.com");
        // Withdraws 30000 through the API before the screen opens, so the list holds that
        // withdrawal too.
        api().requestWithdraw("A", "", "123-456", 30000).blockingFirst();
        main.findViewById(R.id.textView_my_wallet_label).performClick();
        MyGoldActivity gold = open(main, MyGoldActivity.class);
        RecyclerView list = gold.findViewById(R.id.recyclerView);
        // Three entries are expected for the month's grants and the withdrawal.
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Non-digits are stripped so grouping commas don't matter: 40100 - 30000 = 10100.
        assertEquals("10100", ((TextView) gold.findViewById(R.id.textView_header_point)).getText().toString().replaceAll("\\D", ""));
    }

    @Test
    public void aWithdrawalLowersTheBalanceAndTooLittleIsRefused() {
        MainActivity main = signedInMain("t12-out@example.com", "abc123", phone());
        identify("t12-out@example.com");
        main.findViewById(R.id.tv_request_withdrawal).performClick();
        WithdrawalsRequestActivity request = open(main, WithdrawalsRequestActivity.class);
        // Waits until the balance has loaded and the 30000 choice is enabled before tapping it.
        TestBackend.await(() -> request.findViewById(R.id.won30000).isEnabled() && ((TextView) request.findViewById(R.id.point_change_text)).getText().toString().startsWith("40,100"));
        request.findViewById(R.id.won30000).performClick();
        request.findViewById(R.id.request_withdraw_next).performClick();
        WithdrawalsRequestConfirmActivity confirm = open(request, WithdrawalsRequestConfirmActivity.class);
        pickBank(confirm);
        type(confirm, R.id.account_number, "123-456");
        type(confirm, R.id.account_holder, "A");
        confirm.findViewById(R.id.request_withdraw_btn).performClick();
        // The confirm screen finishing marks the request as sent.
        TestBackend.await(confirm::isFinishing);
        assertEquals(Integer.valueOf(10100), api().me().blockingFirst().getWithdrawablePoint());

        main.findViewById(R.id.tv_request_withdrawal).performClick();
        // A second try with 10100 left must show a dialog and keep Next disabled.
        WithdrawalsRequestActivity again = open(main, WithdrawalsRequestActivity.class);
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.layout_positive_button_wrapper) != null);
        assertFalse(again.findViewById(R.id.request_withdraw_next).isEnabled());
    }

    @Test
    public void anEmptyAccountNumberIsCaughtAndBackKeepsTheSubmitButton() {
        // Opened directly with request_point 30000, without signing in or going through the
        // request screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawalsRequestConfirmActivity.class).putExtra("request_point", 30000);
        WithdrawalsRequestConfirmActivity confirm = Robolectric.buildActivity(WithdrawalsRequestConfirmActivity.class, intent).setup().get();
        confirm.findViewById(R.id.choise_bank).performClick();
        // Back is pressed while the bank picker is open; the submit button must still be visible
        // afterwards.
        confirm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.request_withdraw_btn).getVisibility());
        pickBank(confirm);
        type(confirm, R.id.account_holder, "A");
        // With a bank and holder but no account number, submitting shows a toast and the screen
        // stays open.
        confirm.findViewById(R.id.request_withdraw_btn).performClick();
        assertEquals("계좌번호를 입력해 주세요", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void theInviteeCountGrowsWhenAFriendSignsUpWithTheCode() throws Exception {
        TestBackend.signUp("t12-inviter@example.com", "abc123", phone());
        String code = api().me().blockingFirst().getInvitationCode();
        TestBackend.signUp("t12-friend@example.com", "abc123", phone());
        // Runs as the friend, the last account signed up, confirming the inviter's code.
        api().confirmInvitationCode(code).blockingFirst();
        // Switches back to the inviter before the main screen is launched.
        api().signIn("t12-inviter@example.com", "abc123", "", "", "", "").blockingFirst();
        api().trialMining().blockingFirst();
        MainActivity main = Steps.launchMain();
        main.findViewById(R.id.ll_invite_friend).performClick();
        VisitHistoryShareActivity share = open(main, VisitHistoryShareActivity.class);
        RecyclerView invited = share.findViewById(R.id.recyclerView_invited);
        TestBackend.await(() -> invited.getAdapter() != null);
        // The invitee count is read from the adapter's private invitedCnt field through
        // reflection.
        java.lang.reflect.Field count = invited.getAdapter().getClass().getDeclaredField("invitedCnt");
        count.setAccessible(true);
        assertEquals(1, count.getInt(invited.getAdapter()));
        share.findViewById(R.id.share_button).performClick();
        // Idling runs what the share button posted before the pager's page is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }
}
