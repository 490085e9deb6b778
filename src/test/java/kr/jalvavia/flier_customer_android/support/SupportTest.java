/*
 * Screens reached from the "more" tab of the main screen, driven against the shared server. The
 * helpers check an intent's target before building that screen, wait until a RecyclerView holds a
 * row and lay it out so the row has a view, and wait for a view inside the newest dialog. The
 * tests cover notices and their new flag, an inquiry with a camera picture and its answer in the
 * Q&A list, a too-short inquiry, FAQ keywords, and the session cookie reaching a web page.
 */
package kr.jalvavia.flier_customer_android.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import kr.jalvavia.flier_customer_android.api.ApiService;
import kr.jalvavia.flier_customer_android.store.ContextCookieStore;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import kr.jalvavia.flier_customer_android.R;
import kr.jalvavia.flier_customer_android.TestBackend;
import kr.jalvavia.flier_customer_android.utils.AppPreferences;
import kr.jalvavia.flier_customer_android.views.activities.ContactUsActivity;
import kr.jalvavia.flier_customer_android.views.activities.CustomerCenterActivity;
import kr.jalvavia.flier_customer_android.views.activities.MainActivity;
import kr.jalvavia.flier_customer_android.views.activities.NoticeActivity;
import kr.jalvavia.flier_customer_android.views.activities.QnAListActivity;
import kr.jalvavia.flier_customer_android.views.activities.TermsOfUseActivity;
import kr.jalvavia.flier_customer_android.views.activities.WebViewActivity;
import kr.jalvavia.flier_customer_android.views.activities.ZeroGoHowToUseActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Notices, customer centre, inquiries, help and web pages, reached from the "more" tab. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    @BeforeClass
    public static void startServer() {
        // Only the call's effect matters: the shared server is running before any test in the
        // class.
        TestBackend.server();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Fails on the class name when the intent leads elsewhere, instead of building the wrong
        // screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        // Waits until the adapter holds more rows than position, e.g. at least one row for
        // position 0.
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        // The list is measured and laid out by hand so that view holders are bound; without this
        // findViewHolderForAdapterPosition has no holder to return.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View dialogView(int id) {
        // Waits both for a dialog and for the requested view inside it, since dialogs may be shown
        // after the click returns.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void noticesFromTheServerClearTheNewFlag() {
        MainActivity main = MoreTab.open("notice0113@test.example", "01131000001");
        // Set after the main screen opens, so clearing it can only be the notice screen's doing.
        AppPreferences.INSTANCE.setHasNewNotice(true);
        NoticeActivity notices = start(NoticeActivity.class, MoreTab.tap(main, R.id.tv_notice));
        RecyclerView list = notices.findViewById(R.id.recyclerView);
        View first = row(list, 0);
        // The server holds exactly two notices for this account.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("서비스 오픈 안내", ((TextView) first.findViewById(R.id.textView_title)).getText().toString());
        // Tapping the header expands the row and also clears the new-notice flag.
        first.findViewById(R.id.layout_header).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.layout_extra).getVisibility());
        assertFalse(AppPreferences.INSTANCE.getHasNewNotice());
    }

    @Test
    public void inquiryWithAnImageReachesTheServerAndShowsInTheQnAList() throws IOException {
        String email = "inquiry0113@test.example";
        MainActivity main = MoreTab.open(email, "01131000002");
        CustomerCenterActivity centre = start(CustomerCenterActivity.class, MoreTab.tap(main, R.id.tv_customer_center));
        // Asking a question first shows a dialog; its try_question button opens the form.
        centre.findViewById(R.id.ll_request_question).performClick();
        dialogView(R.id.try_question).performClick();
        ContactUsActivity form = start(ContactUsActivity.class, shadowOf(centre).getNextStartedActivity());

        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so the form does not stop to ask for them.
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // Registers a camera activity for IMAGE_CAPTURE, so the form's capture intent resolves to
        // a handler.
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.android.camera";
        cameraApp.activityInfo.name = "com.android.camera.Camera";
        cameraApp.activityInfo.applicationInfo = new ApplicationInfo();
        cameraApp.activityInfo.applicationInfo.packageName = "com.android.camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.media.action.IMAGE_CAPTURE"), cameraApp);
        form.findViewById(R.id.attacted_image_button).performClick();
        dialogView(R.id.select_take_picture).performClick();
        // The form asks for a picture with startActivityForResult.
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        // The form has already created the output file in its pictures folder; 321 bytes written
        // to the first file stand in for the camera's picture.
        File[] taken = form.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        try (FileOutputStream out = new FileOutputStream(taken[0])) {
            out.write(new byte[321]);
        }
        // Result data is null, so the form has to use the file it created.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);

        String text = "영수증 사진을 첨부합니다. 적립이 되지 않았어요.";
        ((EditText) form.findViewById(R.id.editText_content)).setText(text);
        // The counter shows the text's length in characters.
        assertEquals(String.valueOf(text.length()), ((TextView) form.findViewById(R.id.textView_string_count)).getText().toString());
        form.findViewById(R.id.send_question).performClick();
        // The form finishes once the server has accepted the inquiry.
        TestBackend.await(form::isFinishing);
        JsonObject sent = TestBackend.server().account(email).getAsJsonArray("feedbacks").get(0).getAsJsonObject();
        assertEquals(text, sent.getAsJsonObject("question").get("text").getAsString());
        // The image size the server records must equal the 321 bytes written.
        assertEquals(321, sent.get("image_bytes").getAsInt());

        // The server answers the first inquiry, and the Q&A flag is set so that opening the
        // answers must clear it.
        TestBackend.server().answerFeedback(email, "확인 후 적립해드렸습니다.");
        AppPreferences.INSTANCE.setHasNewQuestionAndAnswerFeedback(true);
        // MoreTab.tap works on any activity; here it taps the customer centre's Q&A row.
        QnAListActivity qna = start(QnAListActivity.class, MoreTab.tap(centre, R.id.ll_qna_list));
        View question = row(qna.findViewById(R.id.recyclerView), 0);
        assertEquals(text, ((TextView) question.findViewById(R.id.textView_question)).getText().toString());
        question.findViewById(R.id.layout_header).performClick();
        // Expanding the question fills the answers list nested inside its row.
        View answer = row(question.findViewById(R.id.recyclerView_answers), 0);
        assertEquals("확인 후 적립해드렸습니다.", ((TextView) answer.findViewById(R.id.textView_text)).getText().toString());
        assertFalse(AppPreferences.INSTANCE.getHasNewQuestionAndAnswerFeedback());
    }

    @Test
    public void anInquiryShorterThanTheMinimumIsRefused() {
        String email = "short0113@test.example";
        TestBackend.signUp(email, "password1", "01131000003");
        ContactUsActivity form = start(ContactUsActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContactUsActivity.class));
        ((EditText) form.findViewById(R.id.editText_content)).setText("적립 안됨");
        form.findViewById(R.id.send_question).performClick();
        assertEquals(form.getString(R.string.please_enter_at_least_10_char), ShadowToast.getTextOfLatestToast());
        // Refused on the form: the screen stays open and the server stores no feedback.
        assertFalse(form.isFinishing());
        assertEquals(0, TestBackend.server().account(email).getAsJsonArray("feedbacks").size());
    }

    @Test
    public void theFaqKeywordOpensHelpAtThatKeyword() {
        TestBackend.signUp("faq0113@test.example", "password1", "01131000004");
        CustomerCenterActivity centre = start(CustomerCenterActivity.class, new Intent(RuntimeEnvironment.getApplication(), CustomerCenterActivity.class));
        centre.findViewById(R.id.ll_request_question).performClick();
        // Row 1 of the dialog's keyword list is the second keyword.
        row((RecyclerView) dialogView(R.id.faq_keywords_list_view), 1).performClick();
        ZeroGoHowToUseActivity help = start(ZeroGoHowToUseActivity.class, shadowOf(centre).getNextStartedActivity());
        Spinner keywords = help.findViewById(R.id.faq_keyword_spinner);
        TestBackend.await(() -> keywords.getAdapter() != null);
        // The help screen opens with the tapped keyword selected, and only the one FAQ under that
        // keyword is listed.
        assertEquals("출금", keywords.getSelectedItem());
        RecyclerView list = help.findViewById(R.id.recyclerView);
        View faq = row(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("출금은 언제 되나요?", ((TextView) faq.findViewById(R.id.textView_question)).getText().toString());
        faq.findViewById(R.id.layout_header).performClick();
        assertEquals(View.VISIBLE, faq.findViewById(R.id.layout_content).getVisibility());
        // Expanding the row shows its content and also the dash line on the screen.
        assertEquals(View.VISIBLE, help.findViewById(R.id.dash_horizontal_1).getVisibility());
    }

    @Test
    public void aWebPageGetsTheSessionCookie() {
        // The app's client keeps its session in ContextCookieStore; one over this test's application signs up.
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(new JavaNetCookieJar(new CookieManager(
                new ContextCookieStore(RuntimeEnvironment.getApplication()), CookiePolicy.ACCEPT_ALL))).build();
        // Passing that ApiService to signUp stores the sign-up's session cookie in
        // ContextCookieStore.
        TestBackend.signUp(new Retrofit.Builder().baseUrl(TestBackend.server().url()).client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiService.class), "web0113@test.example", "password1", "01131000005");
        TermsOfUseActivity terms = start(TermsOfUseActivity.class, new Intent(RuntimeEnvironment.getApplication(), TermsOfUseActivity.class));
        Intent page = MoreTab.tap(terms, R.id.ll_agree_marketing);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The marketing-consent row opens WebViewActivity with the terms screen's marketing URL.
        assertEquals(TermsOfUseActivity.AGREE_MARKETING_URL, page.getStringExtra("url"));

        // An event page on the app's own server (EventListAdapter opens an event's uri this way).
        String url = TestBackend.server().url() + "/web/events/welcome";
        // The title extra is empty; only the URL is checked.
        WebViewActivity web = start(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", url).putExtra("title", ""));
        assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // The WebView's cookie store must hold the session cookie for the server's URL, taken from
        // the session stored at sign-up.
        assertTrue(android.webkit.CookieManager.getInstance().getCookie(url).contains("sessionid="));
    }
}
