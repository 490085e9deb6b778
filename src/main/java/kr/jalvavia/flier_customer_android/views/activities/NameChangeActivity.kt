/*
 * Lets the user edit their nickname. The current name arrives as the "name" intent extra and fills
 * the input. The confirm button sends the new name through
 * ApiManager.apiService.changeCustomerInfo only when it is non-empty and differs from that extra.
 * setupListeners, called by populateInput before the text is written, also closes the screen on a
 * background touch, toasts when the input overflows its maximum length, and toggles the clear
 * button by input length. The Rx subscriptions are composed with bindToLifecycle so they end with
 * the activity.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.jakewharton.rxbinding2.widget.afterTextChangeEvents
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.ViewIds
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.ToastUtils
import kr.jalvavia.flier_customer_android.views.component.MaxLengthNoticeEditText

class NameChangeActivity : BaseActivity() {

    val TAG = NameChangeActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The light status bar flag and statusBarColor are applied only on API 23 and above; older
        // versions keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //API 23 이상에서 상단 상태바 아이콘을 어둡게 처리. (밝은 배경에서 상태바 아이템들을 잘 보이게 할지 여부)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

            window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.transparent)
        }

        setContentView(R.layout.activity_name_change)

        AnalyticsTracker.getInstance(this).track("닉네임변경_화면진입")

        populateInput()
    }

    private fun updateName() {
        //유저의 이름을 수정한다
        ApiManager.apiService.changeCustomerInfo(
            "",
            findViewById<MaxLengthNoticeEditText>(ViewIds.editText_name).text.toString(),
            "",
            ""
        )
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    //키보드를 숨긴다
                    hideSoftKeyboard()

                    //트랙킹한다
                    AnalyticsTracker.getInstance(this).track("닉네임변경_완료")

                    //화면을 닫는다
                    finish()

                    //메시지를 보여준다
                    showToast(
                        "${findViewById<MaxLengthNoticeEditText>(ViewIds.editText_name).text}(으)로 이름이 변경되었습니다.",
                        Toast.LENGTH_SHORT
                    )
                },
                {
                    // A failure is only logged: the screen stays open with the input intact, so
                    // the user can press confirm again.
                    Log.e(TAG, it.localizedMessage ?: it.toString())
                }
            )
    }

    private fun populateInput() {
        // Listeners are attached before setText, so the text-change subscription also reacts to
        // the initial name and sets the clear button's visibility.
        setupListeners()

        //유저의 이름을 가져온다
        //TODO:이름이 ""일 경우, 어떻게 표시해야 하는지 확인한다
        val name = getNameExtra()

        //유저의 이름을 출력한다
        with(findViewById<MaxLengthNoticeEditText>(ViewIds.editText_name)) {
            setText(name)
            // Places the cursor after the last character of the starting name.
            setSelection(name.length)
        }
    }

    private fun setupListeners() {
        //배경을 클릭할 경우 화면을 닫는다
        findViewById<ScrollView>(ViewIds.scrollView).setOnTouchListener { v, event ->
            //이벤트가 액션 다운일 경우
            when (event.action) {
                // Any ACTION_DOWN reaching the scroll view closes the screen without saving.
                // Returning true consumes that touch, and other actions are passed on.
                MotionEvent.ACTION_DOWN -> {
                    //화면을 닫는다
                    finish()

                    //이벤트를 처리한 것으로 표시한다
                    true
                }
                else -> false
            }
        }

        //'닉네임 제거' 버튼
        findViewById<AppCompatImageView>(ViewIds.name_clear).setOnClickListener {
            //'닉네임' 칸을 공백 처리한다
            findViewById<MaxLengthNoticeEditText>(ViewIds.editText_name).setText("")
        }

        //최대 길이 초과 리스너
        findViewById<MaxLengthNoticeEditText>(ViewIds.editText_name)?.apply {
            // Receives the input's maximum length when typing exceeds it and names that limit in
            // the toast.
            overflowListener = object : MaxLengthNoticeEditText.OverflowListener {
                override fun onOverflow(maxLength: Int) {
                    //'최대 길이를 넘은 닉네임'을 알린다
                    showToast("사용자명은 최대${maxLength}글자 이내로 설정해주세요.", Toast.LENGTH_SHORT)
                }
            }
        }

        //닉네임 입력 감지
        findViewById<MaxLengthNoticeEditText>(ViewIds.editText_name).afterTextChangeEvents()
            .compose(bindToLifecycle())
            .subscribe {
                // The clear button shows only for two or more characters; for example, "a" hides
                // it and "ab" shows it. INVISIBLE keeps the button's space in the layout.
                if (it.editable()!!.length >= 2) {
                    findViewById<AppCompatImageView>(ViewIds.name_clear).visibility = View.VISIBLE
                } else {
                    findViewById<AppCompatImageView>(ViewIds.name_clear).visibility = View.INVISIBLE
                }
            }

        //'확인' 버튼 클릭
        findViewById<Button>(ViewIds.name_input_ok).setOnClickListener {
            val input =
                findViewById<MaxLengthNoticeEditText>(ViewIds.editText_name)?.text?.toString()

            // Checks run in order: empty input, then input equal to the original extra, then the
            // update. With an extra of "Kim" and input "Kim", only the warning toast appears and
            // no request is sent.
            when {
                //입력한 사용자명이 없을 경우
                input.isNullOrEmpty() -> {
                    //'사용자명을 입력해주세요'를 알린다
                    showToast("사용자명을 입력해주세요", Toast.LENGTH_SHORT)
                }

                //입력한 사용자명이 현재 사용자명과 같은 경우
                input == getNameExtra() -> {
                    //'동일한 사용자명으로 변경할 수 없습니다'를 알림
                    showToast(
                        "동일한 사용자명으로 변경할 수 없습니다.",
                        Toast.LENGTH_SHORT,
                        ToastUtils.Type.WARNING
                    )
                }

                //기타의 경우
                else -> {
                    //유저의 이름을 수정한다
                    updateName()
                }
            }
        }
    }

    private fun getNameExtra(): String {
        // A missing intent or extra yields an empty string, so an untouched empty name is caught
        // by the empty-input check first.
        return intent?.getStringExtra("name") ?: ""
    }
}
