/*
 * Lets the user write a one-to-one inquiry, optionally attach one image from the gallery or
 * camera, and send it as a multipart request. onCreate inflates the layout, then wires listeners
 * and sets up the content. The attach button checks permissions and shows a chooser dialog that
 * opens the gallery or camera. onActivityResult stores the picked file in imageFile and shows its
 * name. The send button checks the uploading flag, text length and network before sendInquiry
 * posts the parts. When started with a shopName extra, a mining info header is added to the text,
 * and an event is published after a successful send.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.ViewIds
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.EventBus
import kr.jalvavia.flier_customer_android.utils.NetworkUtils
import kr.jalvavia.flier_customer_android.utils.ToastUtils
import kr.jalvavia.flier_customer_android.utils.ToastUtils.Type
import kr.jalvavia.flier_customer_android.views.component.MaxLengthNoticeEditText
import kr.jalvavia.flier_customer_android.views.dialog.CommonDialog

class ContactUsActivity : BaseActivity() {
    val TAG = ContactUsActivity::class.java.simpleName

    /**
     * Length bounds come from integer resources and are read lazily on first use; the send button
     * compares the full outgoing text against them.
     */
    private val minLength by lazy { resources.getInteger(R.integer.min_length_p2p_question) }
    private val maxLength by lazy { resources.getInteger(R.integer.max_length_p2p_question) }

    /**
     * The file to upload. openCamera sets it before the camera starts, and a gallery result
     * replaces it. sendInquiry attaches it only when it is a readable regular file.
     */
    private var imageFile: File? = null
    // The attachment held before the camera started, restored when the capture is cancelled.
    private var previousImageFile: File? = null
    /**
     * Written only by showProgress, so it is true exactly while a request is in flight; the send
     * button refuses a second send while it is set.
     */
    private var uploading: Boolean = false

    /**
     * Non-cancelable indeterminate spinner, so the user cannot dismiss it while the request runs.
     */
    private val progressDialog by lazy {
        ProgressDialog(this).also {
            it.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            it.isIndeterminate = true
            it.setTitle(getString(R.string.accepting))
            it.setMessage(getString(R.string.please_wait_sending_your_question))
            it.setCancelable(false)
        }
    }

    /**
     * Created once and reused. Its callback wires the two option buttons each time the dialog view
     * is created.
     */
    private val attachMethodDialog by lazy {
        CommonDialog().newInstance(R.layout.dialog_image_attach_method, true).also {
            it.isCancelable = false
            it.setOnDialogCallBack(attachCallback)
        }
    }

    /**
     * Both this callback and attachMethodDialog are lazy and refer to each other. The dialog is
     * only read inside the click listeners, so each is resolved on first use without an
     * initialisation-order problem.
     */
    private val attachCallback: CommonDialog.CallBack by lazy {
        object : CommonDialog.CallBack {
            override fun onDialogCancel(view: View?) {
            }

            override fun onDialogCreated(view: View?) {
                // The chooser is dismissed before the picker launches so it is not still showing
                // when the result comes back.
                view?.findViewById<View>(R.id.select_album)?.setOnClickListener {
                    attachMethodDialog.dismiss()
                    openGallery()
                }

                view?.findViewById<View>(R.id.select_take_picture)?.setOnClickListener {
                    attachMethodDialog.dismiss()
                    openCamera()
                }

            }
        }
    }

    /**
     * The positive button finishes the activity and drops the typed text. The negative button only
     * closes the dialog and keeps the text.
     */
    private val discardCallback: CommonDialog.CallBack by lazy {
        object : CommonDialog.CallBack {
            override fun onDialogCancel(view: View?) {}

            override fun onDialogCreated(view: View?) {
                view?.apply {
                    findViewById<View>(R.id.button_positive)?.setOnClickListener {
                        discardDialog.dismiss()
                        finish()
                    }
                    findViewById<View>(R.id.button_negative)?.setOnClickListener {
                        discardDialog.dismiss()
                    }
                }
            }
        }
    }

    private val discardDialog by lazy {
        CommonDialog().newInstance(R.layout.dialog_warning_feedback_content_not_save).also {
            it.setOnDialogCallBack(discardCallback)
        }
    }

    /**
     * Text that is empty or only whitespace leaves at once; any other text asks for confirmation
     * first. Only the text field is checked, so an attached image alone never triggers the dialog.
     * The toolbar back button also routes here.
     */
    override fun onBackPressed() {
        if (findViewById<MaxLengthNoticeEditText>(ViewIds.editText_content).text.toString().isNotBlank()) {
            discardDialog.showSafely(this, "Feedback content not empty dialog")
        } else {
            super.onBackPressed()
        }
    }
    /**
     * Requests both storage permissions and the camera permission together; when they are granted,
     * the attach chooser is shown.
     */
    private class AttachImageClickListener(
        private val activity: ContactUsActivity
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            activity.checkPermissions(
                listOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ),
                {
                    activity.attachMethodDialog.showSafely(activity, "")
                },
                { deniedPermissionNames ->
                    if (deniedPermissionNames.isNullOrEmpty()) {
                        ToastUtils.showToast(activity, "Permission denied, but denied collection is empty.")
                    } else {
                        activity.let { ToastUtils.showToast(
                            it, deniedPermissionNames
                                .map { permission ->
                                    when (permission) {
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE -> "저장공간 쓰기"
                                        Manifest.permission.READ_EXTERNAL_STORAGE -> "저장공간 읽기"
                                        Manifest.permission.CAMERA -> "카메라"
                                        else -> ""
                                    }
                                }
                                .joinToString(", ") + " 권한이 없으면 이미지 첨부 기능을 사용할 수 없습니다."
                        )
                        }
                    }
                }
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every creation, including a recreation of the activity.
        AnalyticsTracker.getInstance(this).track("고객센터_1:1문의화면")
        setContentView(R.layout.activity_contact_us)
        // Both init calls look views up by id, so they must follow setContentView.
        initListeners()
        initContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the spinner so it does not outlive the window, and also resets uploading.
        showProgress(false)
    }

    @SuppressLint("SetTextI18n")
    private fun initContent() {
        // A shopName extra switches the screen to mining mode. The info line is built from the
        // miningDate and shopName extras, and the early return skips the default hint.
        if (this.intent.getStringExtra("shopName") != null) {
            findViewById<TextView>(ViewIds.mining_info_txt).apply {
                visibility = View.VISIBLE
                text = "[채굴 일시] : " + this@ContactUsActivity.intent.getStringExtra("miningDate") + " " +
                        "\n" + "[채굴 장소] : " + this@ContactUsActivity.intent.getStringExtra("shopName")
            }
            return
        }
        findViewById<MaxLengthNoticeEditText>(ViewIds.editText_content)
            .hint = "문의 내용은 여기에 작성해주세요\n스크린샷을 함께 첨부해주시면\n답변에 도움이 됩니다."

    }

    private fun initListeners() {
        findViewById<ImageButton>(ViewIds.backButton).setOnClickListener {
            onBackPressed()
        }

        findViewById<MaxLengthNoticeEditText>(ViewIds.editText_content).let {
            it.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                // The counter shows only the field's own length, not the mining header that is
                // added at send time.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s == null) return
                    findViewById<TextView>(ViewIds.textView_string_count)?.apply {
                        text = "${s.length}"
                    }
                }
            })
        }

        findViewById<TextView>(ViewIds.attacted_image_button).let {
            it.setOnClickListener (AttachImageClickListener(this))
        }

        findViewById<Button>(ViewIds.send_question).let {
            // Captured by the click listener and overwritten on every click.
            var textContent = ""

                it.setOnClickListener {
                    if (uploading) {
                        showToast(getString(R.string.some_task_have_not_yet), 0, Type.INFO)
                        return@setOnClickListener
                    }

                    // In mining mode the outgoing text is the header, a blank line, then the
                    // user's text. The header characters therefore count toward minLength and
                    // maxLength.
                    if (this.intent.getStringExtra("shopName") != null) {
                        textContent = findViewById<TextView>(ViewIds.mining_info_txt).text.toString() +
                                "\n\n" + findViewById<MaxLengthNoticeEditText>(ViewIds.editText_content).text
                    } else {
                        textContent = findViewById<MaxLengthNoticeEditText>(ViewIds.editText_content).text.toString()
                    }

                    // Checks run in order: in-flight request, blank or too short, too long,
                    // network. For example, with minLength 10, "hello" (5 characters) stops at the
                    // minimum toast. Only when every check passes is the keyboard hidden and the
                    // inquiry sent.
                    if (textContent.isBlank() || textContent.length < minLength) {
                        showToast(getString(R.string.please_enter_at_least_10_char), 0)
                        return@setOnClickListener
                    }
                    if (textContent.length > maxLength) {
                        showToast("$maxLength${getString(R.string.can_not_be_exceeded)}", Toast.LENGTH_SHORT, Type.WARNING)
                        return@setOnClickListener
                    }

                    if (!NetworkUtils.isNetworkAvailable()) {
                        showToast(getString(R.string.check_internet_connection), Toast.LENGTH_SHORT, Type.WARNING)
                        return@setOnClickListener
                    }

                    hideSoftKeyboard()
                    sendInquiry(textContent)
            }
        }
    }

    /**
     * Opens the gallery to pick an image to attach
     */
    @SuppressLint("IntentReset")
    private fun openGallery() {
        // Picks from the external images collection; the result arrives in onActivityResult under
        // REQUEST_IMAGE_FROM_GALLERY.
        val intent = Intent(Intent.ACTION_PICK).apply {
            data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            type = "image/*"
        }

        startActivityForResult(intent, REQUEST_IMAGE_FROM_GALLERY)
    }

    private fun openCamera () {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // When no app can handle image capture, the method does nothing.
        if(intent.resolveActivity(packageManager) != null) {
            var file: File
            try {
                //파일을 만들어서 카메라 앱에서 찍은 이미지를 해당 파일에 저장
                file = File.createTempFile("IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                    .format(Date()), ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES))

                // Set before the camera starts, because the camera app writes into this file and
                // the capture branch of onActivityResult reads the name back from this field.
                // createTempFile adds its own suffix after the IMG_ timestamp prefix, so names
                // differ even within one second.
                previousImageFile = imageFile
                imageFile = file

            } catch (e: IOException) {
                e.printStackTrace()
                return
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }

            // The authority is the package name plus ".provider" and has to match a FileProvider
            // that covers the app's external pictures directory.
            val uri = FileProvider.getUriForFile(this, this.packageName + ".provider", file)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)

            //REQUEST_CAPTURE_IMAGE 요청 코드로 카메라 앱을 실행
            startActivityForResult(intent, REQUEST_CAPTURE_IMAGE)
        }
    }

    /**
     * Queries the DATA column for the picked content Uri and reads the first row as a filesystem
     * path. When there is no row or no path, an empty string is returned.
     */
    private fun getPathFromUri(contentUri: Uri?): String {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = contentResolver.query(contentUri, projection, null, null, null) ?: return ""
        cursor.use {
            if (!cursor.moveToFirst()) return ""
            val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            return cursor.getString(columnIndex) ?: ""
        }
    }

    /**
     * Show is skipped if the dialog is already up or the activity is finishing, while dismiss
     * always runs. In both cases uploading takes the requested value.
     */
    private fun showProgress(show: Boolean) {
        if (show) {
            if (!progressDialog.isShowing && !isFinishing) {
                progressDialog.show()
            }
        } else {
            progressDialog.dismiss()
        }

        uploading = show
    }

    @SuppressLint("CheckResult")
    private fun sendInquiry(content: String) {
        showProgress(true)

        // Null when there is no file or it is not a readable regular file, and the request is then
        // sent without an image. Otherwise the part is named feedback_image and keeps the file's
        // own name.
        val imagePart = imageFile?.let {
            if (it.canRead() && it.isFile) {
                val fileBody = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), it)
                return@let MultipartBody.Part.createFormData(
                    "feedback_image", it.name, fileBody
                )
            }

            return@let null
        }

        // The constant text part "C" is sent with every inquiry.
        val typeC = RequestBody.create("text/plain".toMediaTypeOrNull(), "C")

        // The network call runs on the IO scheduler, and results are delivered on the main thread
        // because both handlers touch the UI.
        ApiManager.apiService
            .contactUs(
                imagePart,
                RequestBody.create("text/plain".toMediaTypeOrNull(), content), typeC
            )
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // On success: hide the spinner, record the event, show a long success toast,
                // publish event 1017 in mining mode only, then close the screen.
                showProgress(false)
                AnalyticsTracker.getInstance(this).track("고객센터_1:1문의전송완료")
                showToast(getString(R.string.received_inquiry), Toast.LENGTH_LONG, Type.SUCCESS)
                if (this.intent.getStringExtra("shopName") != null) {
                    EventBus.publish(1017)
                }
                finish()
            }, {
                // On failure the error is logged, the spinner is hidden and a toast is shown. The
                // text is kept, and uploading is false again, so the user can resend.
                showProgress(false)
                Log.e(TAG, it.localizedMessage ?: it.toString())
                showToast("문의 전송에 실패했습니다. 다시 시도해주세요.", Toast.LENGTH_SHORT, Type.WARNING)
            })
    }

    /**
     * Results other than RESULT_OK leave the button label unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            REQUEST_IMAGE_FROM_GALLERY -> {
                if (resultCode == Activity.RESULT_OK) {
                    val imagePath = getPathFromUri(data?.data)
                    if (imagePath.isEmpty()) return

                    val file = File(imagePath)
                    imageFile = file

                    findViewById<TextView>(ViewIds.attacted_image_button).let {
                        it.text = file.name
                        // The grey text colour marks the button as holding an attachment.
                        it.setTextColor(Color.parseColor("#666666"))
                    }
                }
            }

            REQUEST_CAPTURE_IMAGE -> {
                if (resultCode == Activity.RESULT_OK) {
                    val file = imageFile

                    findViewById<TextView>(ViewIds.attacted_image_button).let {
                        // Falls back to a fixed label when imageFile is null, since the field is
                        // not restored if the activity is recreated.
                        it.text = file?.name ?: "UNKNOWN IMAGE"
                        it.setTextColor(Color.parseColor("#666666"))
                    }
                } else {
                    imageFile = previousImageFile
                }
            }
        }
    }

    companion object {
        /**
         * The two request codes tell the gallery result apart from the camera result in
         * onActivityResult.
         */
        const val REQUEST_IMAGE_FROM_GALLERY = 2111
        const val REQUEST_CAPTURE_IMAGE = 9813
    }
}
