/*
 * Shows a customer-center screen whose rows close it, open a question-list screen, or open a
 * dialog of FAQ keywords fetched from the API. Tapping the request row attaches the callback to
 * the dialog and shows it. When the dialog's layout is created, the callback styles the prompt,
 * starts the keyword request and wires the dialog's buttons. The response fills a RecyclerView
 * through the nested adapter, whose rows open a how-to screen at a one-based keyword position.
 * While resumed, the screen listens to the app's shared preferences so the new-answer icon follows
 * a stored flag.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_customer_center.*
import org.jetbrains.anko.startActivity

import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppPreferences
import kr.jalvavia.flier_customer_android.utils.TextViewHelper
import kr.jalvavia.flier_customer_android.views.dialog.CommonDialog

class CustomerCenterActivity : BaseActivity(), SharedPreferences.OnSharedPreferenceChangeListener {
    val TAG: String = CustomerCenterActivity::class.java.simpleName

    /**
     * Built on first use and kept for the activity's lifetime, so every tap on the request row
     * shows this same dialog instance.
     */
    private val commonDialog by lazy { CommonDialog().newInstance(R.layout.dialog_faq_keywords) }
    /**
     * Its onDialogCreated runs against the dialog's layout, and the keyword request starts there,
     * so one request is made each time that method is invoked.
     */
    private val callBack by lazy {
        object : CommonDialog.CallBack {
            override fun onDialogCreated(layout: View?) {
                val tryQuestionTextView = layout?.findViewById<TextView>(R.id.try_question)
                val recyclerView = layout?.findViewById<RecyclerView>(R.id.faq_keywords_list_view)

                // The prompt's own text is passed as both the full text and the part to style, so
                // the whole prompt becomes bold and underlined.
                tryQuestionTextView!!.run {
                    TextViewHelper.setBoldAndUnderLine(this,text.toString(), text.toString())
                }

                loadFaqKeywords(recyclerView!!)

                // Opens the contact screen and then dismisses the dialog, so the dialog is already
                // closed when the user returns.
                tryQuestionTextView.setOnClickListener {
                    startActivity<ContactUsActivity>()
                    commonDialog.dismiss()
                }

                layout?.findViewById<ImageButton>(R.id.back_button)?.setOnClickListener {
                    commonDialog.dismiss()
                }
            }
            override fun onDialogCancel(layout: View?) {
                commonDialog.dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_center)
        AnalyticsTracker.getInstance(this).track("고객센터_화면진입")

        bindClickListeners()
    }

    private fun bindClickListeners() {
        backButton.setOnClickListener { finish() }

        ll_request_question.setOnClickListener {
            // The callback is attached before showing, so it is in place when the dialog reports
            // its layout.
            commonDialog.setOnDialogCallBack(callBack)
            commonDialog.showSafely(this)
        }

        ll_qna_list.setOnClickListener {
            startActivity<QnAListActivity>()
        }
    }

    override fun onPause() {
        super.onPause()
        // Registration spans onResume to onPause, so changes are handled only while the screen is
        // in the foreground.
        AppPreferences.applicationPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()

        // The flag is read again on resume because changes made while the screen was paused were
        // not delivered to the listener.
        updateQnaLogIcon()
        AppPreferences.applicationPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Refresh the new-answer badge when the feedback flag changes
        when (key) {
            "has_new_qna_feedback" -> {
                updateQnaLogIcon()
            }
        }
    }

    private fun updateQnaLogIcon() {
        // The icon is set as the end drawable of the text; passing null for all four sides removes
        // it.
        if (AppPreferences.hasNewQuestionAndAnswerFeedback) {
            textView_qna_log.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawableCompat(R.drawable.ic_new_dark_gray), null)
        } else {
            textView_qna_log.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null)
        }
    }

    @SuppressLint("CheckResult")
    private fun loadFaqKeywords(recyclerView: RecyclerView) {
        // The request is tied to the activity lifecycle through bindToLifecycle. It runs on the io
        // scheduler and delivers on the main thread because the results touch views. On failure
        // the list is left empty and the error is only logged.
        ApiManager.apiService.getFAQKeywordList().compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            recyclerView.layoutManager = LinearLayoutManager(this).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            recyclerView.adapter = FaqKeywordAdapter(it, this)
        },{
            Log.e(TAG, it.localizedMessage ?: it.toString())
        })
    }

    class FaqKeywordAdapter(private val menus : List<String>, private val context: Context) : RecyclerView.Adapter<FaqKeywordAdapter.FaqKeywordViewHolder>() {
        override fun getItemCount(): Int = menus.size

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: FaqKeywordViewHolder, position: Int) {
            // Each row shows the keyword followed by a fixed suffix.
            holder.faqKeyword!!.text = menus[position] + " 빠른검색"
            holder.itemView.setOnClickListener {
                // The adapter position is zero-based, but one is added before sending, so the
                // first row sends 1 and the third sends 3.
                context.startActivity<ZeroGoHowToUseActivity>("faqKeywordPosition" to position + 1, "from" to "customerCenter")
                Log.d("minjun", "clicked position : $position")
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqKeywordViewHolder {
            return FaqKeywordViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.faq_keyword_item, parent, false))
        }


        inner class FaqKeywordViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
            /**
             * Found once when the holder is created, so binding does not search the row's views
             * again.
             */
            val faqKeyword = rootView.findViewById<View>(R.id.textView_keyword) as? TextView
        }
    }
}
