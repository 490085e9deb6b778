/*
 * The capture screen of a visit. It first takes a photo with the device's camera app
 * (ACTION_IMAGE_CAPTURE; its small result bitmap is written to the cache folder, so no
 * FileProvider is needed). For miningType "VISIT_PLACE" the photo goes to FileInfoStore and
 * FindVisitPlaceActivity takes over. For "MINING" the candidate at miningPosition in
 * MiningStore.candidates is written to MiningStore, the photo is uploaded, interval Wi-Fi scanning
 * starts (the receiver posts the grant start after five batches) and MiningController runs the
 * timed session. Its result comes back, on the main thread, through successMining or one of the
 * fail callbacks. Leaving the screen while the session runs cancels it.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import java.io.File
import kotlinx.android.synthetic.main.activity_mining_capture.*
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.models.MiningInfo
import kr.jalvavia.flier_customer_android.models.MiningModel
import kr.jalvavia.flier_customer_android.models.MiningStoreInfo
import kr.jalvavia.flier_customer_android.models.UserInfo
import kr.jalvavia.flier_customer_android.store.FileInfoStore
import kr.jalvavia.flier_customer_android.store.MiningStore
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppPreferences
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.GnssScanManager
import kr.jalvavia.flier_customer_android.utils.MiningController
import kr.jalvavia.flier_customer_android.utils.ShareUtils
import kr.jalvavia.flier_customer_android.utils.WifiScanManager
import kr.jalvavia.flier_customer_android.views.dialog.CommonDialog
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class MiningCaptureActivity : BaseActivity() {
    companion object {
        /**
         * This code tells the camera's result apart from any other result in onActivityResult.
         */
        private const val REQUEST_CAPTURE = 3001
    }

    var userInfo: UserInfo? = null
    var invitationDialog: CommonDialog? = null

    /**
     * Both getters reread the intent on each use. A missing type counts as "MINING", and a missing
     * position is -1, which getOrNull turns into null.
     */
    private val miningType get() = intent.getStringExtra("miningType") ?: "MINING"
    private val miningPosition get() = intent.getIntExtra("miningPosition", -1)
    /**
     * This is set only through onBackPressed, which the stop button also calls. onDestroy passes
     * it to cancelMining.
     */
    private var cancelledByUser = false

    /** Timer ticks reach the countdown text only while the screen is visible. */
    private var onTick: (Long) -> Unit = NoOpLongConsumer
    /**
     * The value is milliseconds left. For example, 125000 gives 125000 / 60000 = 2 and (125000 /
     * 1000) % 60 = 5, so "02:05".
     */
    private val showCountdown: (Long) -> Unit = { txt_timer.text = String.format("%02d:%02d", it / 60000, it / 1000 % 60) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mining_capture)
        AnalyticsTracker.getInstance(this).track("채굴촬영화면_진입")

        mining_stop_btn.setOnClickListener { onBackPressed() }
        more_mining_ok.setOnClickListener { finish() }

        // Only a mining session needs a chosen candidate. "VISIT_PLACE" goes straight to the
        // camera.
        if (miningType == "MINING") {
            val candidate = MiningStore.instance.candidates.getOrNull(miningPosition)
            if (candidate == null) {
                showToast("방문한 장소를 선택해 주세요.")
                finish()
                return
            }
            shop_name.text = candidate.shop_name
        }
        // On recreation the camera is not launched again; the pending capture still returns
        // through onActivityResult.
        if (savedInstanceState == null) takePicture()
    }

    private fun takePicture() {
        mining_info_txt.text = "방문한 장소를 촬영해 주세요"
        try {
            // Without an output extra, the camera app returns only a small bitmap in the "data"
            // extra, which onActivityResult reads. A device with no camera app ends the screen
            // here.
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE)
        } catch (e: ActivityNotFoundException) {
            showToast("카메라를 열 수 없습니다")
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled capture or a result without a bitmap closes the screen with no session
        // started.
        if (requestCode != REQUEST_CAPTURE) return
        val photo = data?.extras?.get("data") as? Bitmap
        if (resultCode != RESULT_OK || photo == null) {
            finish()
            return
        }
        my_capture_image.setImageBitmap(photo)
        // A single fixed file name is used, so each capture overwrites the last one. The image is
        // compressed as JPEG at quality 90.
        val file = File(cacheDir, "capture_image.jpg").apply {
            outputStream().use { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        if (miningType == "VISIT_PLACE") {
            FileInfoStore.instance.fileInfo.file = file
            startActivity(Intent(this, FindVisitPlaceActivity::class.java))
            finish()
        } else {
            // Any type other than "VISIT_PLACE" starts a session, which reads the candidate
            // validated in onCreate.
            startSession(file)
        }
    }

    private fun startSession(photo: File) {
        val position = miningPosition
        val candidate = MiningStore.instance.candidates[position]
        // The chosen shop, ad and list position are written to MiningStore, as is the shop name
        // and point shown for the session.
        MiningStore.instance.miningInfo = MiningInfo().apply {
            shopId = candidate.shop_id
            adId = candidate.id
            currentItemPosition = position
        }
        MiningStore.instance.currentMiningStore = MiningStoreInfo().apply {
            shopName = candidate.shop_name
            point = candidate.point
        }
        // The upload is enqueued and not awaited. The scans and the timer start right after it,
        // and ImageUploadCallback handles the upload's reply on its own.
        ApiManager.apiService.uploadImageFile(
            MultipartBody.Part.createFormData("file", photo.name, photo.asRequestBody("image/jpeg".toMediaType())),
            candidate.shop_id.toRequestBody("text/plain".toMediaType())
        ).enqueue(ImageUploadCallback())

        // Interval scans (not one-shot, no visit-report event): after five batches the receiver
        // posts the grant start; MiningController scans again before the end and finishes it.
        AppPreferences.isStatusActiveFindVisitEvent = false
        WifiScanManager.getInstance().startWifiScanReceiver()
        WifiScanManager.getInstance().startScan(false)
        GnssScanManager.startScan(true)
        // A miningTime of 0 or below becomes 1. The lambda reads onTick on every tick, so the
        // swaps in onStart and onStop take effect without registering again.
        MiningController.instance.startMining(candidate.miningTime.coerceAtLeast(1), this) { onTick(it) }

        mining_info_txt.text = "채굴 중입니다"
        txt_timer.visibility = View.VISIBLE
        mining_stop_btn.visibility = View.VISIBLE
    }

    override fun onStart() {
        super.onStart()
        // Ticks update the countdown only from here until onStop.
        onTick = showCountdown
    }

    override fun onStop() {
        // While the screen is hidden, ticks are dropped instead of touching views that can't be
        // seen.
        onTick = NoOpLongConsumer
        super.onStop()
    }

    /**
     * Marking the cancel as the user's own comes before finish, so onDestroy sees it.
     */
    override fun onBackPressed() {
        cancelledByUser = true
        finish()
    }

    override fun onDestroy() {
        // isFinishing skips destruction caused by a configuration change, so rotating the screen
        // does not stop a running session. A real exit cancels the session, stops further Wi-Fi
        // scans and collects the GNSS results.
        if (isFinishing && MiningController.instance.isCurrentMining) {
            MiningController.instance.cancelMining(cancelledByUser)
            WifiScanManager.getInstance().neverScanAgain()
            GnssScanManager.getScanResults(true, true)
        }
        super.onDestroy()
    }

    /**
     * Wrapping the update in runOnUiThread lets the result callbacks call this from any thread.
     */
    private fun showResult(message: String) = runOnUiThread {
        mining_info_txt.text = message
        txt_timer.visibility = View.GONE
        mining_stop_btn.visibility = View.GONE
        more_mining_ok.visibility = View.VISIBLE
    }

    /**
     * When this is already on the main thread, the nested runOnUiThread in showResult runs at
     * once, so the message is set before the point text.
     */
    fun successMining(model: MiningModel) = runOnUiThread {
        showResult("채굴 성공!")
        obtain_point.text = "${AppUtils.cntFormat.format(model.point)} 골드"
        obtain_point.visibility = View.VISIBLE
        getUserInfo({ info ->
            UserInfoConsumer(this, model)(info)
            // Group 2 gets the first-mining screen instead of the random bonus.
            if (info.events.firstMining.userGroup != 2 && model.eventPoint > 0) showRandomBonus(model)
            if (model.invitationReward > 0) showInvitation(model)
        }, FailedGetMeLogger)
    }

    fun handleFirstMiningEvent(model: MiningModel) {
        // The bonus screen is skipped for a user who has mined before, or once this screen is
        // closing.
        if (model.hasMinedBefore || isFinishing) return
        startActivity(Intent(this, FirstMiningBonusActivity::class.java)
            .putExtra(FirstMiningBonusActivity.EXTRA_KEY_BONUS_GOLD_VALUE, model.eventPoint))
    }

    private fun showRandomBonus(model: MiningModel) {
        val dialog = CommonDialog().newInstance(R.layout.dialog_random_bonus)
        dialog.setOnDialogCallBack(RandomBonusDialogCallback(dialog, this, model))
        dialog.showSafely(this)
    }

    /** ShareUtils' Kakao callback dismisses this dialog whatever the share's outcome. */
    private fun showInvitation(model: MiningModel) {
        invitationDialog = CommonDialog().newInstance(R.layout.dialog_mining_invitation).apply {
            setOnDialogCallBack(object : CommonDialog.CallBack {
                override fun onDialogCreated(layout: View?) {
                    layout?.findViewById<TextView>(R.id.share_kakao_btn)?.apply {
                        // The label shows the sum of both rewards. For example, an inviteeReward
                        // of 500 and an invitationReward of 300 give 800, formatted by cntFormat.
                        text = "친구에게 ${AppUtils.cntFormat.format(model.inviteeReward + model.invitationReward)} 골드 보내기"
                        setOnClickListener { ShareUtils.shareKakaoTalkInvitationEvent(this@MiningCaptureActivity, model) }
                    }
                }

                // Cancelling the dialog does nothing more; the result view stays as it is.
                override fun onDialogCancel(layout: View?) {}
            })
        }
        invitationDialog?.showSafely(this)
    }

    /**
     * Each fail callback below only swaps the message. The timer and stop button are hidden, and
     * the OK button that finishes the screen is shown.
     */
    fun onMiningFailCallback() = showResult("매장 밖에서는 채굴할 수 없어요")

    fun onPointGrantStatusFailCallback() = showResult("적립할 수 없는 상태예요")

    fun onCheckInFailCallback() = showResult("방문 확인에 실패했어요")

    fun onMiningExceptionCallback() = showResult("채굴 중 오류가 발생했어요")
}
