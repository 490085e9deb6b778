/*
 * The last sign-up step, reached once the account exists (after SignUpActivity or
 * SignUpPhoneAuthActivity, and from NavigationUtils whenever the signed-in user's sex is blank).
 * It asks for the gender, the yyMMdd birth date and an optional invitation code (pre-filled with
 * the one InstallReferrerReceiver stored), sends them with PATCH /v2/customers/sign-up, reloads
 * the user through GET /v1/customers/me and continues through NavigationUtils, which now goes on
 * to the quiz because the sex is set.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import com.google.firebase.iid.FirebaseInstanceId
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_sign_up_last.*
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppPreferences
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.NavigationUtils
import kr.jalvavia.flier_customer_android.utils.NetworkUtils
import kr.jalvavia.flier_customer_android.utils.PhoneNumberValidator
import kr.jalvavia.flier_customer_android.utils.ToastUtils
import retrofit2.HttpException

class SignUpLastActivity : BaseActivity() {

    /** Null until a gender is chosen; then true for female, as in SignUpActivity. */
    private var femaleSelected: Boolean? = null

    /**
     * Set once the PATCH succeeded, so that a retry after a failed `me` only reloads the user
     * instead of sending the invitation code a second time.
     */
    private var registered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up_last)

        img_male.setImageDrawable(StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_selected), getDrawableCompat(R.drawable.ic_male_active))
            addState(intArrayOf(), getDrawableCompat(R.drawable.ic_male_inactive))
        })
        img_female.setImageDrawable(StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_selected), getDrawableCompat(R.drawable.ic_female_active))
            addState(intArrayOf(), getDrawableCompat(R.drawable.ic_female_inactive))
        })
        // Selecting the row selects its icon and label too.
        lin_male.setOnClickListener { selectGender(false) }
        lin_female.setOnClickListener { selectGender(true) }

        last_invitation_code.setText(AppPreferences.receivedInvitationCode)
        last_birth_date_all_delete.setOnClickListener { last_birth_date.setText("") }
        invitationCode_all_delete.setOnClickListener { last_invitation_code.setText("") }
        last_birth_date.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = updateNextButton()
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        btn_next.setOnClickListener { submit() }
        updateNextButton()
    }

    private fun selectGender(isFemale: Boolean) {
        femaleSelected = isFemale
        lin_female.isSelected = isFemale
        lin_male.isSelected = !isFemale
        updateNextButton()
    }

    /** Next is enabled for a chosen gender and a real yyMMdd date. */
    private fun updateNextButton() {
        val valid = femaleSelected != null &&
                PhoneNumberValidator.isValidDateAndBirthDay(last_birth_date.text.toString())
        btn_next.isEnabled = valid
        btn_next.setBackgroundResource(if (valid) R.drawable.rectangle_24dp_rounded_all_navy else R.drawable.rectangle_24dp_rounded_all_gray)
    }

    @SuppressLint("CheckResult")
    private fun submit() {
        if (registered) {
            loadUserAndContinue()
            return
        }
        val birthDate = last_birth_date.text.toString()
        if (!PhoneNumberValidator.isValidAgeInPolicy(AppUtils.calculateAgeFromBirthDate(birthDateString = birthDate))) {
            showToast("만 14세 미만은 회원가입 및 이용이 제한됩니다.", Toast.LENGTH_LONG)
            return
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            showToast("네트워크 연결을 확인해주세요.", Toast.LENGTH_SHORT, ToastUtils.Type.WARNING)
            return
        }
        hideSoftKeyboard()
        btn_next.isEnabled = false
        ApiManager.apiService
                .registerUserInfoV2(
                        if (femaleSelected == true) "F" else "M",
                        birthDate,
                        FirebaseInstanceId.getInstance().token ?: "",
                        last_invitation_code.text.toString().trim())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    registered = true
                    // The stored code has been used (or replaced by the one typed here).
                    AppPreferences.receivedInvitationCode = ""
                    AnalyticsTracker.getInstance(this).track("회원가입_추가정보_완료")
                    loadUserAndContinue()
                }, { e ->
                    updateNextButton()
                    val code = if (e is HttpException) {
                        try { AppUtils.getErrorMessage(e.response()!!.errorBody()!!) } catch (ex: Exception) { null }
                    } else null
                    when {
                        code == "INVALID_INVITATION_CODE" -> showToast("초대 코드가 올바르지 않습니다.", Toast.LENGTH_LONG, ToastUtils.Type.ERROR)
                        e is HttpException -> showToast("알 수 없는 오류가 발생했습니다($code)", Toast.LENGTH_LONG, ToastUtils.Type.WARNING)
                        else -> showToastCheckInternetConnection()
                    }
                    e.printStackTrace()
                })
    }

    /** On success the user now has a sex, so NavigationUtils opens the quiz (or main) screen. */
    private fun loadUserAndContinue() {
        btn_next.isEnabled = false
        getUserInfo({
            NavigationUtils.startMainActivity(this)
        }, {
            updateNextButton()
            showToastUnknownErrorOccurred()
        })
    }
}
