/*
 * Shows the signed-in user's profile screen. Each onResume reloads user info through getUserInfo,
 * then either fills the name, phone and account rows or swaps to a connection-problem panel whose
 * retry button runs the same load again. setupListeners runs once in onCreate and wires each row
 * to the screen that edits it, passing the current name or the displayed phone text as extras. The
 * logout row shows a lazily built CommonDialog, and its callback attaches the cancel, logout and
 * create-account handlers once the dialog layout exists.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.UserSession
import kr.jalvavia.flier_customer_android.ViewIds
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.views.dialog.CommonDialog
import org.jetbrains.anko.startActivity

class MyInfoActivity : BaseActivity() {
    /**
     * Keeps a reference to the activity so the anonymous listener objects below can pass the
     * activity, not themselves, to AnalyticsTracker.
     */
    val thisActivity = this
    val TAG = MyInfoActivity::class.java.simpleName
    private var connectionProblemView: View? = null
    /**
     * Built on first use and reused for every logout tap, so each tap shows and dismisses the same
     * dialog instance.
     */
    private val dialog by lazy {
        CommonDialog().newInstance(R.layout.dialog_logout)
    }
    private val callBack by lazy {
        // The handlers are attached here because the buttons exist only once the dialog layout is
        // inflated; the null-safe lookups skip any button the layout lacks.
        object : CommonDialog.CallBack {
            override fun onDialogCreated(layout: View?) {
                layout?.apply {
                    findViewById<View>(R.id.buttonCancel)?.run {
                        setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                dialog.dismiss()
                                AnalyticsTracker.getInstance(thisActivity).track("Logout cancel")
                            }
                        })
                    }
                    findViewById<View>(R.id.buttonLogout)?.run {
                        setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                dialog.dismiss()
                                // Dismisses the dialog first, then logs out, then records the
                                // event.
                                logout()
                                AnalyticsTracker.getInstance(thisActivity).track("Logout")
                            }
                        })
                    }
                    // The create-account link leaves the dialog and opens EmailToUseActivity
                    // without logging out.
                    findViewById<View>(R.id.textViewCreateAccount)?.run {
                        setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                dialog.dismiss()
                                //어카운트 페이지로 이동한다
                                startActivity<EmailToUseActivity>()
                            }
                        })
                    }
                }
            }

            /**
             * Cancelling the dialog adds no behaviour beyond the dialog's own dismissal.
             */
            override fun onDialogCancel(layout: View?) {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_my_info)

        AnalyticsTracker.getInstance(thisActivity).track("내정보_화면진입")

        setupListeners()
    }

    /**
     * Reloading on every resume, not only in onCreate, means returning from the name or phone
     * screens shows the updated values.
     */
    override fun onResume() {
        super.onResume()

        //유저 정보를 새로고침한다
        refreshUserInfo()
    }

    private fun setupListeners() {
        //뒤로가기 버튼
        findViewById<ImageButton>(ViewIds.backButton).setOnClickListener {
            onBackPressed()
        }

        //닉네임 변경 클릭 시
        findViewById<TextView>(ViewIds.myInfoNameModify).setOnClickListener {
            //이름변경 페이지로 이동한다
            startActivity<NameChangeActivity>("name" to UserSession.user?.name)
        }

        //전화번호 변경 클릭 시
        findViewById<TextView>(ViewIds.phone_number).setOnClickListener {
            //전화번호 변경 페이지로 이동한다
            startActivity<PhoneNumberChangeActivity>("phoneNumber" to findViewById<TextView>(ViewIds.phone_number).text.toString())
        }

        //비밀번호 변경
        findViewById<TextView>(ViewIds.pw_change).setOnClickListener {
            AnalyticsTracker.getInstance(thisActivity).track("비밀번호변경_변경")

            //비밀번호 변경하기 위한 비밀번호 확인 페이지로 이동한다
            startActivity<ConfirmPasswordActivity>("passwordType" to "password")
        }

        //이메일 계정 변경 클릭 시 (이메일 계정인 경우)
        findViewById<TextView>(ViewIds.account_condition).setOnClickListener {
            UserSession.user?.takeIf { it.hasAccount }?.let {
                //이메일 변경하기 위한 비밀번호 확인 페이지로 이동한다
                startActivity<ConfirmPasswordActivity>("passwordType" to "account", "email" to it.email)
            }
        }

        //회원탈퇴 텍스트 클릭 시
        findViewById<TextView>(ViewIds.out_request_btn).setOnClickListener {
            //회원탈퇴 페이지로 이동한다
            startActivity<SecessionActivity>()
        }

        //로그아웃 레이아웃 클릭 시
        findViewById<LinearLayout>(ViewIds.ll_logout).setOnClickListener {
            //로그아웃 여부를 확인하는 다이얼로그를 표시한다
            dialog.setOnDialogCallBack(callBack)
            dialog.showSafely(thisActivity, "LogoutDialog")
        }
    }

    private fun refreshUserInfo() {
        //유저 정보를 새로고침한다
        getUserInfo({ userInfo ->
            //유저 정보를 출력한다

            //이름
            if (userInfo.name == null) {
                // A null name falls back to a generic member label.
                findViewById<TextView>(ViewIds.myInfoName).text = "회원"
            } else {
                findViewById<TextView>(ViewIds.myInfoName).text = userInfo.name
            }

            //핸드폰 번호
            findViewById<TextView>(ViewIds.phone_number).text = userInfo.phoneNumber

            //이메일 계정이 존재하는 경우/존재하지 않는 경우 분기
            if (userInfo.hasAccount) {
                // Only the email branch changes the title, hides the create-id row and shows the
                // password row. The kakao branch changes only account_condition, so the other
                // views keep the layout's defaults.
                findViewById<TextView>(ViewIds.account_title).text = "이메일"  // 아이디제목
                findViewById<TextView>(ViewIds.account_condition).text = userInfo.email  // 아이디
                findViewById<TextView>(ViewIds.account_condition).setCompoundDrawables(
                    null,
                    null,
                    null,
                    null
                )  // 아이콘 없앰
                findViewById<TextView>(ViewIds.account_condition).setTextColor(Color.parseColor("#000000"))  // 글자색
                findViewById<LinearLayout>(ViewIds.ll_id_create).setVisibility(View.GONE)  // 아이디 생성하기 없앰
                findViewById<LinearLayout>(ViewIds.ll_pw).setVisibility(View.VISIBLE) // 비밀번호 보임
                findViewById<View>(ViewIds.v_pw_underline).visibility = View.VISIBLE  // 비밀번호 밑줄 보임
            } else {
                //카카오 아이디의 끝 4자리를 표시한다
                assert(userInfo.kakaoId != null)

                findViewById<TextView>(ViewIds.account_condition).setCompoundDrawables(
                    null,
                    null,
                    null,
                    null
                )  // 아이콘 없앰
                findViewById<TextView>(ViewIds.account_condition).setTextColor(Color.parseColor("#000000"))  // 글자색
                // Builds a prefix plus the last four characters of kakaoId's string form; for
                // example, a kakaoId of 1234567890 shows the prefix followed by 7890.
                findViewById<TextView>(ViewIds.account_condition).text =
                    "카카오" + userInfo.kakaoId.toString().takeLast(4)  // 아이디
            }

            //레이아웃을 '내 정보'로 변경한다
            showLayout(Layout.INFO)
        }, { error ->
            Log.d(TAG, error.localizedMessage ?: error.toString())

            //레이아웃을 '인터넷 연결 안 됨'으로 변경한다
            showLayout(Layout.CONNECTION_PROBLEM)
        })
    }

    private fun showLayout(layout: Layout) {
        // Hides both containers first so that exactly one is visible afterwards; the null check
        // covers a container missing from the layout.
        arrayOf(
            findViewById<FrameLayout>(ViewIds.container_connection_problem),
            findViewById<LinearLayout>(ViewIds.container_content)
        ).forEach {
            with(it) {
                if (this != null && visibility != View.GONE) {
                    visibility = View.GONE
                }
            }
        }

        when (layout) {
            Layout.CONNECTION_PROBLEM -> {
                findViewById<FrameLayout>(ViewIds.container_connection_problem).visibility =
                    View.VISIBLE

                // A ViewStub can be inflated only once. The inflated view is therefore kept in
                // connectionProblemView, and later calls only make it visible again.
                if (connectionProblemView == null) {
                    connectionProblemView =
                            findViewById<ViewStub>(ViewIds.viewStub_connection_problem).inflate()
                    connectionProblemView?.apply {
                        findViewById<View>(R.id.container_button)?.run {
                            setOnClickListener(object : View.OnClickListener {
                                // Retry reruns the full load; on success, showLayout(INFO) hides
                                // this panel again.
                                override fun onClick(v: View?) {
                                    //유저 정보를 새로고침한다
                                    refreshUserInfo()
                                }
                            })
                        }
                    }

                    connectionProblemView?.visibility = View.VISIBLE
                } else {
                    connectionProblemView?.visibility = View.VISIBLE
                }
            }
            Layout.INFO -> findViewById<LinearLayout>(ViewIds.container_content).visibility =
                View.VISIBLE
        }

        // Records the layout last shown; it starts as INFO before any load finishes.
        currentLayout = layout
    }

    enum class Layout {
        CONNECTION_PROBLEM,
        INFO
    }

    private var currentLayout: Layout = Layout.INFO
}
