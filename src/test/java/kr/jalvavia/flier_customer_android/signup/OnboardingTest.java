/*
 * Covers the screens after an account exists, under Robolectric with the stub backend, and starts
 * Firebase before each test. Each test signs out, creates its own account through TestBackend, and
 * opens the screen with Screens.open. It then drives the screen by taps and typed text and reads
 * the outcome back through api().me() or the latest toast. The quiz helpers step through a
 * ViewPager one page at a time, checking the current page before touching it. They advance the
 * main looper's clock between steps so that posted delays and countdowns run.
 */
package kr.jalvavia.flier_customer_android.signup;

import static kr.jalvavia.flier_customer_android.signup.Screens.follow;
import static kr.jalvavia.flier_customer_android.signup.Screens.open;
import static kr.jalvavia.flier_customer_android.signup.Screens.tap;
import static kr.jalvavia.flier_customer_android.signup.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import java.time.Duration;
import kr.jalvavia.flier_customer_android.R;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.api.ApiService;
import kr.jalvavia.flier_customer_android.api.ApiManager;
import kr.jalvavia.flier_customer_android.models.UserInfo;
import kr.jalvavia.flier_customer_android.views.activities.MainActivity;
import kr.jalvavia.flier_customer_android.views.activities.NickNameInputActivity;
import kr.jalvavia.flier_customer_android.views.activities.PasswordForgotActivity;
import kr.jalvavia.flier_customer_android.views.activities.QuizActivity;
import kr.jalvavia.flier_customer_android.views.activities.SignInActivity;
import kr.jalvavia.flier_customer_android.views.activities.SignUpLastActivity;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import retrofit2.HttpException;

/** After the account exists: the extra information, the quiz with its trial points, the nickname; and password forgot. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    @Before
    public void startFirebase() {
        TestBackend.startFirebase();
    }

    private static ApiService api() {
        return ApiManager.INSTANCE.getApiService();
    }

    /**
     * Advances the paused main looper's clock and runs every task posted within that time: 100 ms
     * for a quiz step, 1500 ms after a bonus overlay, and 7000 ms to outlast the mining countdown.
     */
    private static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void extraInfoIsSavedWithTheInvitationAndLeadsToTheQuiz() {
        // The first account exists only to supply its invitation code; signing out between the two
        // sign-ups makes the second account the current one.
        TestBackend.signOut();
        TestBackend.signUp("t4-inviter@example.com", "abc123", "01040060001");
        String inviterCode = api().me().blockingFirst().getInvitationCode();
        TestBackend.signOut();
        TestBackend.signUp("t4-extra@example.com", "abc123", "01040060002");
        SignUpLastActivity last = open(SignUpLastActivity.class, new Intent());
        tap(last, R.id.lin_female);
        // This birth date is refused with the under-fourteen toast, and the screen stays open.
        type(last, R.id.last_birth_date, "190101");
        tap(last, R.id.btn_next);
        assertEquals("만 14세 미만은 회원가입 및 이용이 제한됩니다.", ShadowToast.getTextOfLatestToast());

        // With an accepted birth date and the inviter's code, Next leads to the quiz. The server
        // then holds sex F and a point balance above zero.
        type(last, R.id.last_birth_date, "990101");
        type(last, R.id.last_invitation_code, inviterCode);
        tap(last, R.id.btn_next);
        follow(last, QuizActivity.class);
        UserInfo me = api().me().blockingFirst();
        assertEquals("F", me.getSex());
        assertTrue(me.getPoint() > 0);
    }

    /**
     * Fails at once if the pager is not on page index, so each step proves the quiz advanced as
     * expected. It then returns the root view of that page's fragment.
     */
    private static View page(QuizActivity quiz, int index) {
        ViewPager pager = quiz.findViewById(R.id.viewPager);
        assertEquals(index, pager.getCurrentItem());
        return ((QuizActivity.QuizPagerAdapter) pager.getAdapter()).getFragments().get(index).requireView();
    }

    /**
     * The wait before the click lets the answer list lay out its rows, because
     * findViewHolderForAdapterPosition returns null for a row not yet laid out. The wait after
     * lets the click's effects run.
     */
    private static void answer(QuizActivity quiz, int index, int row) {
        settle(100);
        RecyclerView answers = page(quiz, index).findViewById(R.id.recyclerView);
        answers.findViewHolderForAdapterPosition(row).itemView.performClick();
        settle(100);
    }

    /** Taps the bonus overlay the quiz shows after a right answer or a mining test. */
    private static void closeBonus(QuizActivity quiz) {
        View bonus = quiz.findViewById(R.id.layout_correct);
        assertEquals(View.VISIBLE, bonus.getVisibility());
        bonus.performClick();
        // 1500 ms lets the overlay close and the pager move to the next page.
        settle(1500);
    }

    /**
     * Walks pages 0 to 5. Page 2 is answered with row 0 and then row 1 before its bonus. Page 3
     * takes one answer, and page 4 runs the camera test, which also shows a bonus. The walk ends
     * by asserting that page 5, the mining test, is showing.
     */
    private static void throughTheQuestions(QuizActivity quiz) {
        page(quiz, 0).findViewById(R.id.button_start).performClick();
        page(quiz, 1).findViewById(R.id.button_next).performClick();
        answer(quiz, 2, 0);
        answer(quiz, 2, 1);
        closeBonus(quiz);
        answer(quiz, 3, 0);
        page(quiz, 4).findViewById(R.id.button_camera_test).performClick();
        closeBonus(quiz);
        page(quiz, 5);
    }

    @Test
    public void quizEndsOnTheMainScreenWithTheTrialPointsGrantedOnce() {
        TestBackend.signOut();
        TestBackend.signUp("t4-quiz@example.com", "abc123", "01040070001");
        // The balance before the quiz, so the final check shows that the quiz itself added points.
        int before = api().me().blockingFirst().getPoint();
        QuizActivity quiz = open(QuizActivity.class, new Intent());
        settle(100);
        throughTheQuestions(quiz);
        // Leaving the mining test restarts the quiz: its countdown stops and the answered questions open again.
        page(quiz, 5).findViewById(R.id.imageView_back_in_mining_test).performClick();
        // 7000 ms outlasts the stopped countdown; afterwards page 0 is current again and the bonus
        // overlay is hidden.
        settle(7000);
        page(quiz, 0);
        assertEquals(View.GONE, quiz.findViewById(R.id.layout_correct).getVisibility());
        throughTheQuestions(quiz);
        // The second time through, the mining countdown is allowed to run out, which brings up the
        // bonus overlay and then the bonus toast.
        settle(7000);
        closeBonus(quiz);
        TestBackend.await(() -> "Quiz를 모두 풀어서 보너스 골드를 획득했어요~!".equals(ShadowToast.getTextOfLatestToast()));
        page(quiz, 6).findViewById(R.id.button_main).performClick();
        follow(quiz, MainActivity.class);

        UserInfo me = api().me().blockingFirst();
        assertTrue(me.getHasTrialPoint());
        assertTrue(me.getPoint() > before);
        // A second trial-mining request must fail with HTTP 409. fail throws an AssertionError,
        // which this catch does not take, so a second grant ends the test in failure.
        try {
            api().trialMining().blockingFirst();
            fail("trial points granted twice");
        } catch (HttpException once) {
            assertEquals(409, once.code());
        }
    }

    /** Nothing in the app starts the nickname screen, so it is opened as registered, by its class. */
    @Test
    public void nicknameIsSavedWithinItsLength() {
        TestBackend.signOut();
        TestBackend.signUp("t4-nick@example.com", "abc123", "01040080001");
        NickNameInputActivity nick = open(NickNameInputActivity.class, new Intent());
        // Two spaces are refused as an empty name with a toast, so nothing is saved.
        type(nick, R.id.et_name_or_nickname, "  ");
        tap(nick, R.id.create_name_or_nickname_ok);
        assertEquals("사용자명을 입력해주세요", ShadowToast.getTextOfLatestToast());
        type(nick, R.id.et_name_or_nickname, "별빛");
        tap(nick, R.id.create_name_or_nickname_ok);
        // The screen finishes once the name is saved, and the server then returns it as the user's
        // name.
        TestBackend.await(nick::isFinishing);
        assertEquals("별빛", api().me().blockingFirst().getName());
    }

    @Test
    public void passwordForgotFromSignInShowsAnUnknownAddressAndSendsToAKnownOne() {
        TestBackend.signOut();
        TestBackend.signUp("t4-forgot@example.com", "abc123", "01040090001");
        TestBackend.signOut();
        SignInActivity signIn = open(SignInActivity.class, new Intent());
        tap(signIn, R.id.textView_forgot_password);
        PasswordForgotActivity forgot = follow(signIn, PasswordForgotActivity.class);
        type(forgot, R.id.et_email, "t4-nobody@example.com");
        tap(forgot, R.id.send_email_ok);
        TextView error = forgot.findViewById(R.id.email_error_msg);
        // The error appears only after the server answers, so the wait needs it visible and
        // non-empty before its wording is checked.
        TestBackend.await(() -> error.getVisibility() == View.VISIBLE && error.length() > 0);
        assertEquals("이메일을 다시 확인해주세요", error.getText().toString());

        type(forgot, R.id.et_email, "t4-forgot@example.com");
        tap(forgot, R.id.send_email_ok);
        // A known address makes the screen finish, and the inline error is INVISIBLE rather than
        // GONE.
        TestBackend.await(forgot::isFinishing);
        assertEquals(View.INVISIBLE, error.getVisibility());
    }
}
