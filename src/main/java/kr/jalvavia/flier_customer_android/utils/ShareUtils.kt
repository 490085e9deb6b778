/*
 * Builds and sends invitation shares over SMS, Facebook and KakaoTalk. shareWithInviteCode picks a
 * channel from the TO enum and puts the same invite code into the message text and the links. Its
 * Boolean only says whether the share was started; the KakaoTalk result arrives later through
 * KakaoInviteCallback. shareKakaoTalkInvitationEvent is used only from MiningCaptureActivity: it
 * sends a feed card with the combined reward and passes the user id as server callback arguments.
 * KakaoShareCallback then closes that activity's invitation dialog on either result. Both
 * callbacks only log and record analytics events.
 */
package kr.jalvavia.flier_customer_android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.kakao.kakaolink.v2.KakaoLinkResponse
import com.kakao.kakaolink.v2.KakaoLinkService
import com.kakao.message.template.ButtonObject
import com.kakao.message.template.ContentObject
import com.kakao.message.template.FeedTemplate
import com.kakao.message.template.LinkObject
import com.kakao.network.ErrorResult
import com.kakao.network.callback.ResponseCallback
import kr.jalvavia.flier_customer_android.FlierApplication
import kr.jalvavia.flier_customer_android.models.MiningModel
import kr.jalvavia.flier_customer_android.views.activities.MiningCaptureActivity

object ShareUtils {
    /**
     * The two rewards are added before formatting, so the title shows one combined amount next to
     * the code. The card link and the second button open the invitation page with the code as a
     * query parameter; the first button opens a fixed web page.
     */
    fun shareKakaoTalkInvitationEvent(context: MiningCaptureActivity, miningModel: MiningModel) {
        val params = FeedTemplate.newBuilder(
            ContentObject.newBuilder(
                "친구가 제로고 골드 ${AppUtils.cntFormat.format(miningModel.inviteeReward + miningModel.invitationReward)}을 보냈어요!\n초대코드 : ${miningModel.invitationCode}",
                "https://assets.example/share/kakao_bonus_share.png",
                LinkObject.newBuilder()
                    .setWebUrl("https://invite.example/web/invitation?invitation_code=${miningModel.invitationCode}")
                    .setMobileWebUrl("https://invite.example/web/invitation?invitation_code=${miningModel.invitationCode}")
                    .build()
            )
                .setDescrption("제한기간은 단 3일! 놓치기 전에 초대코드를 입력하고 친구가 보낸 골드를 받으세요.")
                .build()
        ).addButton(
            ButtonObject("웹에서 보기", LinkObject.newBuilder().setWebUrl("http://www.site.example/")
                .setMobileWebUrl("http://www.site.example/").build()))
            .addButton(
                ButtonObject("앱에서 보기", LinkObject.newBuilder()
                    .setWebUrl("https://invite.example/web/invitation?invitation_code=${miningModel.invitationCode}")
                    .setMobileWebUrl("https://invite.example/web/invitation?invitation_code=${miningModel.invitationCode}").build()))
            .build()

        // The user's id is sent as a string under user_id; userInfo must already be set on the
        // activity, because the non-null assertion throws otherwise.
        val serverCallbackArgs = HashMap<String, String>()
        serverCallbackArgs["user_id"] = context.userInfo!!.id.toString()

        // The send runs asynchronously, and its result comes back on KakaoShareCallback, which
        // keeps the activity so it can dismiss the dialog.
        KakaoLinkService.getInstance().sendDefault(context, params, serverCallbackArgs, KakaoShareCallback(context))
    }

    /**
     * Returns false for a missing code, for FACEBOOK with a non-Activity context, or for any
     * exception while building or starting the share. True only means the chosen channel was
     * started.
     */
    fun shareWithInviteCode(
        context: Context?,
        where: TO,
        invitationCode: String?
    ): Boolean {
        // A null context falls back to the FlierApplication instance, so analytics and the chosen
        // channel still get a context.
        val c = context ?: FlierApplication.instance
        // This check runs before any channel, so no message is ever built with a null or empty
        // code; the failure is recorded as an analytics event.
        if (invitationCode.isNullOrEmpty()) {
            AnalyticsTracker.getInstance(c).track("Invitation code is null or empty")
            return false
        }
        try {
            when (where) {
                TO.SMS -> {
                    val i = Intent(Intent.ACTION_VIEW)
                    // An smsto: address with no number opens the messaging app with no recipient,
                    // so the user picks one; the invite text goes in sms_body.
                    i.data = Uri.parse("smsto:")
                    i.putExtra(
                        "sms_body", "우리 같이 ‘제로고’ 해요!\n\n내 주변 장소에 방문하면 골드가 쌓이는 ZEROGO\n\n지금 가입하고 제 초대코드를 입력하시면, 우리 모두 1,000골드씩 획득할 수 있어요. \n\n제 초대코드는 [ $invitationCode ] 예요!\n\n[제로고 앱 다운로드]\nhttps://play.google.com/store/apps/details?id=com.example.app"
                    )
                    if (c !is Activity) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    c.startActivity(i)
                }
                TO.FACEBOOK -> {
                    // ShareDialog needs an Activity, so a plain context stops here with an
                    // analytics event and false.
                    if (c !is Activity) {
                        AnalyticsTracker.getInstance(c)
                            .track("Context is not activity. Can't share to facebook.")
                        return false
                    }

                    val shareLinkContent =
                        ShareLinkContent.Builder()
                            .setQuote(
                                "우리 같이 ‘제로고’ 해요!\n\n내 주변 장소에 방문하면 골드가 쌓이는 ZEROGO\n\n지금 가입하고 제 초대코드를 입력하시면, 우리 모두 1,000골드씩 획득할 수 있어요. \n\n제 초대코드는 [ $invitationCode ] 예요!\n\n[제로고 앱 다운로드]\nhttps://play.google.com/store/apps/details?id=com.example.app"
                            )
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"))
                            .build()
                    // The quote carries the invite code, while the content URL points only at the
                    // store page.
                    ShareDialog(c).show(shareLinkContent, ShareDialog.Mode.FEED)
                }
                TO.KAKAO_TALK -> {
                    // Uses the same card layout as the event share, but with a fixed message and
                    // no reward figure; the invitation link and the second button carry the code.
                    val param = FeedTemplate
                        .newBuilder(
                            ContentObject.newBuilder(
                                "우리 같이 ‘제로고’ 해요!\n제 초대코드는 [ $invitationCode ] 예요!",
                                "https://assets.example/share/share_app.png",
                                LinkObject.newBuilder()
                                    .setWebUrl("https://invite.example/web/invitation?invitation_code=$invitationCode")
                                    .setMobileWebUrl("https://invite.example/web/invitation?invitation_code=$invitationCode")
                                    .build()
                            )
                                .setDescrption("지금 가입하고 제 초대코드를 입력하시면, 우리 모두 1,000골드씩 획득할 수 있어요.")
                                .build()
                        )
                        .addButton(
                            ButtonObject(
                                "웹에서 보기",
                                LinkObject.newBuilder().setWebUrl("http://www.site.example/")
                                    .setMobileWebUrl("http://www.site.example/").build()
                            )
                        )
                        .addButton(
                            ButtonObject(
                                "앱에서 보기",
                                LinkObject.newBuilder()
                                    .setWebUrl("https://invite.example/web/invitation?invitation_code=$invitationCode")
                                    .setMobileWebUrl("https://invite.example/web/invitation?invitation_code=$invitationCode")
                                    .build()
                            )
                        )
                        .build()

                    // This overload passes no server callback arguments, unlike the event share.
                    KakaoLinkService.getInstance().sendDefault(
                        c,
                        param,
                        KakaoInviteCallback(c)
                    )
                }
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Selects the channel for shareWithInviteCode; each value maps to one when branch.
     */
    enum class TO {
        SMS,
        KAKAO_TALK,
        FACEBOOK
    }

    /**
     * 카카오톡 초대이벤트 콜백
     */
    class KakaoShareCallback constructor(private val context: MiningCaptureActivity) : ResponseCallback<KakaoLinkResponse>() {

        override fun onFailure(errorResult: ErrorResult) {
            Log.d("devlog", errorResult.toString())
            AnalyticsTracker.getInstance(context).track("채굴완료_카카오톡공유실패")
            // The dialog is closed on success and on failure alike, so invitationDialog must be
            // set before the share is sent.
            context.invitationDialog!!.dismiss()
        }

        override fun onSuccess(result: KakaoLinkResponse) {
            Log.d("devlog", result.toString())
            AnalyticsTracker.getInstance(context).track("채굴완료_카카오톡공유성공")
            context.invitationDialog!!.dismiss()
        }
    }

    /**
     * 카카오톡 친구초대 콜백
     */
    class KakaoInviteCallback constructor(private val context: Context) : ResponseCallback<KakaoLinkResponse>() {

        override fun onFailure(errorResult: ErrorResult) {
            Log.d("devlog", "onFailure" + errorResult)
            // Only records the outcome, tracking through the application context; nothing is shown
            // to the user.
            AnalyticsTracker.getInstance(context.applicationContext).track("친구초대_카카오톡공유실패")
        }

        override fun onSuccess(result: KakaoLinkResponse) {
            Log.d("devlog", "onSuccess" + result)
            AnalyticsTracker.getInstance(context.applicationContext).track("친구초대_카카오톡공유성공")
        }
    }
}
