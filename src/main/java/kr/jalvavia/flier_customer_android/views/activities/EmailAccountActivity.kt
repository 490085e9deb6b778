/*
 * Collects an email sign-up's account part, domain and password (entered twice), checks them on
 * the device, asks the server whether the address is free, and only then opens
 * SignUpPhoneAuthActivity with the address, password and marketing flag. onCreate loads the
 * layout, then setupEmailSpinner fills the domain picker from ResourceStore.emailList and
 * setupViewListeners wires every field and button. The domain is picked through three views that
 * swap visibility: a prompt text, a spinner, and a free-text field shown when the list's last
 * entry is chosen. The spinner listener and the next button share isFirstSpinnerSelcet and those
 * visibility states.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.ViewIds
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.store.ResourceStore
import kr.jalvavia.flier_customer_android.utils.PhoneFormatUtils
import kr.jalvavia.flier_customer_android.utils.PhoneNumberValidator
import kr.jalvavia.flier_customer_android.utils.TextViewHelper
import kr.jalvavia.flier_customer_android.utils.ToastUtils
import kr.jalvavia.flier_customer_android.views.component.MaxLengthNoticeEditText

import org.jetbrains.anko.startActivity

import retrofit2.HttpException

class EmailAccountActivity : BaseActivity() {

    /**
     * Stays true until the spinner's first onItemSelected call, which Android delivers on the
     * initial layout without any user action; the listener consumes that call so the domain field
     * is not filled before the user chooses.
     */
    var isFirstSpinnerSelcet = true

    @SuppressLint("CheckResult")
    private fun checkEmailDuplicate(email: String) {
        // Runs the request on the io scheduler and handles the reply on the main thread, bound to
        // the activity's lifecycle; any successful reply counts as the address being free, and the
        // reply body itself is not read.
        ApiManager.apiService.emailDuplicateCheck(email)
            .compose(this.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                startActivity<SignUpPhoneAuthActivity>(
                    "email" to email,
                    "password" to findViewById<MaxLengthNoticeEditText>(ViewIds.password).text.toString(),
                    "MARKETING" to intent.getBooleanExtra("MARKETING", true)
                )
            }, {
                // Every HTTP error response, whatever its status code, is reported as the address
                // already being in use; errors that carry no HTTP response, such as a failed
                // connection, get the network warning instead.
                error ->
                if (error is HttpException) {
                    // 이미 가입된 회원이다
                    showToast("이미 사용중인 이메일 주소입니다", 0)
                } else {
                    showToast("네트워크 연결이 원활하지 않습니다.", 0, ToastUtils.Type.WARNING)
                }
                Log.e("devlog", error.localizedMessage ?: error.toString())
                error.printStackTrace()

            })
    }

    private fun setupViewListeners() {
        // All three watchers pass the text of the field just edited to onInputChanged, so the
        // button colour reflects only that one field, not the whole form; the real checks run when
        // the button is clicked.
        findViewById<MaxLengthNoticeEditText>(ViewIds.et_email_account).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                onInputChanged(s)
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        findViewById<MaxLengthNoticeEditText>(ViewIds.password).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                onInputChanged(s)
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        findViewById<MaxLengthNoticeEditText>(ViewIds.password_confirm).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                onInputChanged(s)
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        findViewById<ImageButton>(ViewIds.backButton)
            .setOnClickListener {
                finish()
            }
        // The checks run in a fixed order and stop at the first failure with a toast, so the user
        // sees one problem at a time: account part, domain choice, password, confirmation, match,
        // custom domain, address format, and last the server duplicate check.
        findViewById<Button>(ViewIds.account_info_next_btn)
            .setOnClickListener {
                if (findViewById<MaxLengthNoticeEditText>(ViewIds.et_email_account).text.isNullOrEmpty()) {
                    showToast("아이디를 입력해주세요")
                    findViewById<MaxLengthNoticeEditText>(ViewIds.et_email_account).requestFocus()
                    return@setOnClickListener
                }
                // While the prompt text is still visible the spinner was never opened; once it has
                // been opened the spinner is visible, and its selection must not be the label
                // entry compared here.
                if (findViewById<TextView>(ViewIds.spinner_select_text).visibility == View.VISIBLE) {
                    showToast("계정을 선택해주세요")
                    return@setOnClickListener
                } else if (findViewById<AppCompatSpinner>(ViewIds.email_spinner).visibility == View.VISIBLE) {
                    if (findViewById<AppCompatSpinner>(ViewIds.email_spinner).selectedItem == "계정선택") {
                        showToast("계정을 선택해주세요")
                        return@setOnClickListener
                    }
                }
                if (findViewById<MaxLengthNoticeEditText>(ViewIds.password).text.toString().isEmpty()) {
                    showToast("비밀번호를 입력해주세요")
                    findViewById<MaxLengthNoticeEditText>(ViewIds.password).requestFocus()
                    return@setOnClickListener
                }
                if (findViewById<MaxLengthNoticeEditText>(ViewIds.password_confirm).text.toString().isEmpty()) {
                    showToast("비밀번호를 확인해주세요")
                    findViewById<MaxLengthNoticeEditText>(ViewIds.password_confirm).requestFocus()
                    return@setOnClickListener
                }
                // On a mismatch, focus goes back to the first password field, not to the
                // confirmation field.
                if (findViewById<MaxLengthNoticeEditText>(ViewIds.password_confirm).text.toString()
                            != findViewById<MaxLengthNoticeEditText>(ViewIds.password).text.toString()
                ) {
                    showToast("비밀번호가 맞지 않습니다.")
                    findViewById<MaxLengthNoticeEditText>(ViewIds.password).requestFocus()
                    return@setOnClickListener
                }
                // The custom domain field must be non-empty only while it is showing.
                if (findViewById<EditText>(ViewIds.et_email_type).visibility == View.VISIBLE) {
                    if (findViewById<MaxLengthNoticeEditText>(ViewIds.et_email_type).text.toString() == "") {
                        showToast("계정을 입력해주세요")
                        return@setOnClickListener
                    }
                }

                // 이메일이 꼭 유효해야 최종 다음단계로 넘어 갈 수 있다.
                val email =
                    "${findViewById<MaxLengthNoticeEditText>(ViewIds.et_email_account).text}@${
                    if (findViewById<MaxLengthNoticeEditText>(ViewIds.et_email_type).text.toString().isNotEmpty()) {
                        findViewById<MaxLengthNoticeEditText>(ViewIds.et_email_type).text.toString()
                    } else {
                        findViewById<AppCompatSpinner>(ViewIds.email_spinner).selectedItem
                    }
                    }"

                // The address above is the account text, then "@", then the domain field's text if
                // it is non-empty, otherwise the spinner's selected item; because picking any
                // spinner entry also writes it into that field, the field usually wins, e.g.
                // account "abc" with entry "d" picked gives "abc@d".
                if (!PhoneNumberValidator.isValidEmail(email)) {
                    showToast(getString(R.string.please_input_valid_email_address), 0, ToastUtils.Type.ERROR)
                    return@setOnClickListener
                }

                checkEmailDuplicate(email)

            }

        // 이메일 타입 선택할 수 있는 버튼.
        // spinner 가 숨겨지고 "계정을 선택해주세요" 가 보여지면 잘못된 케이스임
        findViewById<TextView>(ViewIds.spinner_select_text)
            .setOnClickListener {
                // Swaps the prompt for the spinner and opens its dropdown, all in one tap; the
                // arrow button below does exactly the same.
                findViewById<TextView>(ViewIds.spinner_select_text).visibility = View.GONE
                findViewById<AppCompatSpinner>(ViewIds.email_spinner).visibility = View.VISIBLE
                findViewById<AppCompatSpinner>(ViewIds.email_spinner).performClick()

            }
        findViewById<ImageButton>(ViewIds.email_type_under_arrow)
            .setOnClickListener {
                findViewById<TextView>(ViewIds.spinner_select_text).visibility = View.GONE
                findViewById<AppCompatSpinner>(ViewIds.email_spinner).visibility = View.VISIBLE
                findViewById<AppCompatSpinner>(ViewIds.email_spinner).performClick()
            }
        findViewById<AppCompatSpinner>(ViewIds.email_spinner).onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Skip the automatic first callback described at the field.
                if (isFirstSpinnerSelcet) {
                    isFirstSpinnerSelcet = false
                    return
                }
                // Copies the chosen entry into the domain field, which the next button reads first
                // when it builds the address.
                findViewById<MaxLengthNoticeEditText>(ViewIds.et_email_type).setText(ResourceStore.emailList[position])
                // The last list entry switches to typing a custom domain: the arrow and the
                // spinner are hidden, and no listener here shows them again; the field is cleared
                // and focused so that entry's own text is not used as the domain.
                if (position == ResourceStore.emailList.size - 1) {
                    findViewById<ImageButton>(ViewIds.email_type_under_arrow).visibility = View.GONE
                    findViewById<AppCompatSpinner>(ViewIds.email_spinner).visibility = View.GONE
                    findViewById<MaxLengthNoticeEditText>(ViewIds.et_email_type).visibility = View.VISIBLE
                    findViewById<MaxLengthNoticeEditText>(ViewIds.et_email_type).setText("")
                    findViewById<MaxLengthNoticeEditText>(ViewIds.et_email_type).requestFocus()
                }
            }
        }

        // Tapping a label moves focus to its input field; the safe calls skip labels that are not
        // in the layout.
        findViewById<TextView>(ViewIds.email_input)?.setOnClickListener {
            val phoneEditText: EditText? = findViewById(ViewIds.et_email_account)
            phoneEditText?.requestFocus()
        }

        findViewById<TextView>(ViewIds.txt_pw_input)?.setOnClickListener {
            val phoneEditText: EditText? = findViewById(ViewIds.password)
            phoneEditText?.requestFocus()
        }

        findViewById<TextView>(ViewIds.txt_pw_confirm_input)?.setOnClickListener {
            val phoneEditText: EditText? = findViewById(ViewIds.password_confirm)
            phoneEditText?.requestFocus()
        }

    }

    /**
     * The adapter shows ResourceStore.emailList unchanged, so spinner positions match the list
     * indices that onItemSelected uses.
     */
    private fun setupEmailSpinner() {
        val arrayAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
            ResourceStore.emailList)
        findViewById<AppCompatSpinner>(ViewIds.email_spinner).adapter = arrayAdapter

        // Bolds the given phrase inside the header's own current text, using TextViewHelper.
        TextViewHelper.setBoldPartial(findViewById<TextView>(ViewIds.email_account_input_header), findViewById<TextView>(ViewIds.email_account_input_header).text.toString(),"계정 정보를")
    }

    /**
     * Non-empty text turns the next button navy and empty text turns it gray; the button stays
     * clickable either way.
     */
    private fun onInputChanged(s: CharSequence) {
        updateNextButton(!s.isNullOrEmpty())
    }
    private fun updateNextButton(validation: Boolean) {
        findViewById<Button>(ViewIds.account_info_next_btn)
            .setBackgroundResource(if (validation) R.drawable.rectangle_24dp_rounded_all_navy else R.drawable.rectangle_24dp_rounded_all_gray)
    }



    /**
     * setContentView must come first, because both setup methods look up views by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_account)

        setupEmailSpinner()
        setupViewListeners()
    }
}
