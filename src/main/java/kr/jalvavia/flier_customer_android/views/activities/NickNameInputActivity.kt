/*
 * Collects a new display name, checks it and sends it to the server, then closes the screen. The
 * confirm button checks the field's length and blankness before calling updateNickname. A
 * text-change subscription shows or hides the clear icon as the text changes. Both Rx
 * subscriptions use bindToLifecycle so they end with the activity.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.os.Bundle
import android.util.Log
import android.view.View

import com.jakewharton.rxbinding2.widget.afterTextChangeEvents

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_nickname_input.*

import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.views.component.MaxLengthNoticeEditText

class NickNameInputActivity : BaseActivity() {

    /**
     * Used as the log tag when the update request fails.
     */
    val TAG: String = NickNameInputActivity::class.java.simpleName!!


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nickname_input)

        AnalyticsTracker.getInstance(this).track("이름알려주기_화면진입")

        setupListeners()
    }

    private fun setupListeners() {
        backButton.setOnClickListener {
            AnalyticsTracker.getInstance(this).track("이름알려주기_BACK_버튼")
            finish()
        }

        //AppCompatImageView <name_or_nickname_all_delete> 삭제 icon 눌렀을때  <et_name_or_nickname> 안에 글자 없앰
        name_or_nickname_all_delete.setOnClickListener {
            et_name_or_nickname.setText("")
        }

        create_name_or_nickname_ok.setOnClickListener {
            val paddingText = et_name_or_nickname.text.toString()
            // Length is checked before blankness, so eight characters are always rejected, while
            // spaces-only text of seven characters or fewer is caught by the blank check.
            if (paddingText.length > 7) {
                showToast("사용자명은 최대 7글자 이내로 설정해주세요.", 0)
                return@setOnClickListener
            }

            if (paddingText.isBlank()) {
                showToast("사용자명을 입력해주세요", 0)
                return@setOnClickListener
            }

            AnalyticsTracker.getInstance(this).track("이름알려주기_확인버튼")

            updateNickname()
        }

        // Shows the limit that the field itself reports, which can differ from the hard-coded 7
        // above.
        et_name_or_nickname.overflowListener = object: MaxLengthNoticeEditText.OverflowListener{
            override fun onOverflow(maxLength: Int) {
                showToast("사용자명은 최대${maxLength}글자 이내로 설정해주세요.", 0)
            }
        }

        et_name_or_nickname.afterTextChangeEvents().compose(bindToLifecycle()).subscribe {
            // The clear icon appears only from two characters up; with one character it stays
            // hidden.
            if (it.editable()!!.length >= 2) {
                name_or_nickname_all_delete.visibility = View.VISIBLE
            } else {
                name_or_nickname_all_delete.visibility = View.INVISIBLE
            }
        }
    }

    private fun updateNickname() {

        // Only the second argument carries the name; the other three are passed as empty strings.
        ApiManager.apiService.changeCustomerInfo(
            "", et_name_or_nickname.text.toString(), "", ""
        )
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ info ->
                hideSoftKeyboard()
                // On failure the error is only logged and the screen stays open so the user can
                // retry.
                finish()
                showToast(et_name_or_nickname.text.toString() + "(으)로 이름이 변경되었습니다.", 0)

            }, { throwable ->
                Log.e(TAG, throwable.localizedMessage ?: throwable.toString())
            })

    }

}
