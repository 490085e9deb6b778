/*
 * Shows the signed-in customer's question-and-answer history as a refreshable list in which each
 * question row expands to reveal its answers. loadQnAList fetches the questions, adds a
 * placeholder answer to any unanswered one, fills the shared qnaItems list and notifies the
 * adapter. showLayout switches among four mutually exclusive screen states, and setRefreshing
 * keeps the swipe spinner in step with them. Each question row owns a nested RecyclerView driven
 * by AnswerAdapter. While the activity is resumed, a shared-preference listener reloads the list
 * when the new-feedback flag changes.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.ViewIds
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.models.Answer
import kr.jalvavia.flier_customer_android.models.QnA
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppPreferences

class QnAListActivity : BaseActivity(), SharedPreferences.OnSharedPreferenceChangeListener {

    val TAG = QnAListActivity::class.java.simpleName

    /**
     * The only data store for the outer list; loadQnAList clears and refills it in place, so the
     * adapter holding this same list sees the new rows after notifyDataSetChanged.
     */
    private val qnaItems = ArrayList<QnA>()

    private val adapter by lazy {
        QnAAdapter(qnaItems)
    }

    /**
     * Written on every showLayout call; nothing in this class reads it.
     */
    private var currentLayout: Layout = Layout.LOADING_NETWORK
    /**
     * The three state views below are looked up lazily in showLayout and stay null until their
     * ViewStub has been inflated and the lookup succeeds.
     */
    private var loadingView: View? = null
    private var emptyView: View? = null
    private var connectionProblemView: View? = null

    /**
     * Exactly one of these is visible at a time, as enforced by showLayout.
     */
    enum class Layout {
        EMPTY,
        LIST,
        LOADING_NETWORK,
        ERROR_NETWORK
    }

    /**
     * The expand state lives on each QnA model, not on the holder, so a recycled row shows
     * whatever state its current item last had.
     */
    private inner class QnAAdapter(private val dataSet: List<QnA>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


        override fun getItemCount(): Int = dataSet.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is QuestionViewHolder -> {
                    val qna = dataSet[position]
                    holder.apply {
                        imageViewQuestion.setImageDrawable(getDrawableCompat(R.drawable.ic_question_green))
                        textViewQuestion.text = qna.question.text
                        textViewDate.text = qna.question.createdAt
                        textViewState.text = qna.question.status
                        recyclerViewAnswers.apply {
                            // Every bind builds a new layout manager and AnswerAdapter for the
                            // nested list, so the answers always match the item now bound to this
                            // recycled holder.
                            layoutManager = LinearLayoutManager(this@QnAListActivity, LinearLayout.VERTICAL, false)
                            adapter = AnswerAdapter(qna.answers)
                            layoutAnimation = AnimationUtils.loadLayoutAnimation(this@QnAListActivity, R.anim.layout_fall_down)
                        }

                        // Local helper that applies qna.isExpand to the view: it shows or hides
                        // the answer list and swaps the indicator drawable at the right end of the
                        // status text.
                        fun toggleExpand() {
                            recyclerViewAnswers.visibility = when (qna.isExpand) {
                                true -> View.VISIBLE
                                false -> View.GONE
                            }
                            val icon: Int = when (qna.isExpand) {
                                true -> R.drawable.ic_faq_expand_indicator_expanded_green
                                false -> R.drawable.ic_faq_expand_indicator_collapsed_green
                            }
                            textViewState.setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                null,
                                getDrawableCompat(icon),
                                null
                            )
                        }

                        // Called once at bind time so a recycled row reflects the stored state of
                        // its new item before any click happens.
                        toggleExpand()

                        layoutHeader.setOnClickListener {
                            // Analytics fire only on expanding: isExpand is still false here,
                            // before it is flipped below.
                            if (!qna.isExpand) {
                                AnalyticsTracker.getInstance(this@QnAListActivity).track("고객센터_문의내역펼쳐보기")
                            }
                            qna.isExpand = !qna.isExpand
                            toggleExpand()
                        }
                    }
                }
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_qna, parent, false)
            return QuestionViewHolder(view)
        }

        inner class QuestionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * The non-null assertions make a missing view id in row_qna fail at holder creation.
             * recyclerViewAnswers has no assertion and is typed as a platform type.
             */
            val imageViewQuestion = itemView.findViewById<ImageView>(R.id.imageView_question)!!
            val layoutHeader = itemView.findViewById<LinearLayout>(R.id.layout_header)!!
            val textViewQuestion = itemView.findViewById<TextView>(R.id.textView_question)!!
            val textViewDate = itemView.findViewById<TextView>(R.id.textView_date)!!
            val textViewState = itemView.findViewById<TextView>(R.id.textView_state)!!
            val recyclerViewAnswers = itemView.findViewById<RecyclerView>(R.id.recyclerView_answers)
        }


    }

    /**
     * Binds the answers of a single question. It is nested and static, so it has no access to the
     * activity.
     */
    private class AnswerAdapter(private val answers: List<Answer>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return answers.size
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            when (viewHolder) {
                is AnswerViewHolder -> {
                    val answer = answers[position]
                    viewHolder.apply {
                        // The writer label is a fixed string for every answer.
                        textViewWriter.text = "고객센터"
                        textViewCreatedAt.text = answer.createdAt
                        textViewText.text = answer.text
                        // Placeholder answers have no date, so the reply header is hidden
                        if (answer.createdAt.isNullOrBlank()) {
                            imageViewReply.visibility = View.GONE
                            textViewWriter.visibility = View.GONE
                            textViewCreatedAt.visibility = View.GONE
                        }
                        // The first answer in a question hides the view above its dash, leaving no
                        // leading separator.
                        if (position == 0) {
                            viewAboveDash.visibility = View.GONE
                        }
                    }
                }
            }
        }

        /**
         * There is only one view type, so the second parameter is ignored.
         */
        override fun onCreateViewHolder(parent: ViewGroup, p1: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_qna_answer, parent, false)
            return AnswerViewHolder(view)
        }

        private class AnswerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val viewAboveDash = itemView.findViewById<View>(R.id.view_above_dash)
            val imageViewReply = itemView.findViewById<ImageView>(R.id.imageView_reply)
            val textViewWriter = itemView.findViewById<TextView>(R.id.textView_writer)
            val textViewCreatedAt = itemView.findViewById<TextView>(R.id.textView_created_at)
            val textViewText = itemView.findViewById<TextView>(R.id.textView_text)
        }
    }

    /**
     * Order matters only in that the adapter is attached before loadQnAList in onCreate fills the
     * data.
     */
    private fun setupViews() {
        setupRecyclerView()
        setupListeners()
    }

    private fun setupListeners() {
        findViewById<ImageButton>(ViewIds.backButton).setOnClickListener {
            supportFinishAfterTransition()
        }

        // A pull-to-refresh runs the same full reload as the initial load.
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).setOnRefreshListener {
            loadQnAList()
        }
    }

    private fun setupRecyclerView() {
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).setColorSchemeResources(R.color.refresh_default)
        findViewById<RecyclerView>(ViewIds.recyclerView)?.apply {
            adapter = this@QnAListActivity.adapter
            layoutManager = LinearLayoutManager(this@QnAListActivity, LinearLayout.VERTICAL, false)
            layoutAnimation = AnimationUtils.loadLayoutAnimation(this@QnAListActivity, R.anim.layout_fall_down)
        }
    }

    /**
     * The returned Disposable is not kept; the subscription is composed with bindToLifecycle()
     * instead, which the lint suppression reflects.
     */
    @SuppressLint("CheckResult")
    private fun loadQnAList() {
        // Switching to LOADING_NETWORK hides the other states and starts the swipe spinner before
        // the request goes out.
        showLayout(Layout.LOADING_NETWORK)
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where all view updates happen.
        ApiManager.apiService.getQnAList()
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.feedbacks.isEmpty()) {
                    // An empty response leaves qnaItems holding the previous results; only the
                    // visible state changes to the empty view.
                    showLayout(Layout.EMPTY)
                } else {
                    // Questions without an answer yet get a "being processed" placeholder answer
                    for (qna in result.feedbacks.filter { it.answers.isEmpty() }) {
                        // The placeholder has a null date, which AnswerAdapter uses to hide the
                        // reply header, so the message shows as plain text under the question.
                        qna.answers.add(Answer(null, null, "답변을 위해 처리중에 있습니다\n조금만 기다려주세요"))
                    }
                    qnaItems.clear()
                    qnaItems.addAll(result.feedbacks)
                    adapter.notifyDataSetChanged()
                    // Replays the fall-down layout animation on the freshly bound rows.
                    findViewById<RecyclerView>(ViewIds.recyclerView).scheduleLayoutAnimation()
                    showLayout(Layout.LIST)
                    // Clears the new-feedback flag once a non-empty list has been shown.
                    AppPreferences.hasNewQuestionAndAnswerFeedback = false
                }
            }, { e ->
                Log.e(TAG, e.localizedMessage ?: e.toString())
                // Any error, including a network failure, ends in the connection-problem state
                // with its retry button.
                showLayout(Layout.ERROR_NETWORK)
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qna_list)

        AnalyticsTracker.getInstance(this).track("고객센터_1:1문의내역화면")

        setupViews()
        loadQnAList()
    }

    /**
     * The listener is registered only between onResume and onPause, so preference changes trigger
     * reloads only while the screen is in the foreground.
     */
    override fun onPause() {
        super.onPause()
        AppPreferences.applicationPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        AppPreferences.applicationPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Only the "has_new_qna_feedback" key turning on triggers a reload; every other key is ignored.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        when (key) {
            "has_new_qna_feedback" -> if (AppPreferences.hasNewQuestionAndAnswerFeedback) loadQnAList()
        }
    }

    /**
     * Hides every container and then shows the one for the requested state. The empty, loading and
     * error views come from ViewStubs that are inflated the first time they are needed. For
     * example, the first EMPTY call finds emptyView null, inflates viewStubEmptyList and shows it.
     * A later call finds the inflated view by id and only changes its visibility.
     */
    private fun showLayout(value: Layout) {
        if (loadingView == null) {
            loadingView = findViewById(R.id.layoutLoadingNetwork)
        }
        if (emptyView == null) {
            emptyView = findViewById(R.id.layoutEmptyList)
        }
        if (connectionProblemView == null) {
            connectionProblemView = findViewById(R.id.layout_connection_problem)
        }

        // The list container is looked up afresh on each call. The other three may still be null
        // here, which is why the loop uses safe calls.
        val containers = arrayOf(
            findViewById<LinearLayout>(ViewIds.layout_list),
            emptyView,
            loadingView,
            connectionProblemView
        )

        // The visibility check skips views that are already hidden, so only visible ones are
        // written.
        containers.forEach {
            if (it?.visibility != View.GONE) {
                it?.visibility = View.GONE
            }
        }

        when (value) {
            Layout.EMPTY -> {
                if (emptyView == null) {
                    findViewById<ViewStub>(ViewIds.viewStubEmptyList).inflate().visibility = View.VISIBLE
                } else {
                    emptyView?.visibility = View.VISIBLE
                }
                setRefreshing(false)
            }
            Layout.LIST -> {
                findViewById<LinearLayout>(ViewIds.layout_list)?.visibility = View.VISIBLE
                setRefreshing(false)
            }
            Layout.LOADING_NETWORK -> {
                setRefreshing(true)
                if (loadingView == null) {
                    findViewById<ViewStub>(ViewIds.viewStubLoadingNetwork).inflate().visibility = View.VISIBLE
                } else {
                    loadingView?.visibility = View.VISIBLE
                }
            }
            Layout.ERROR_NETWORK -> {
                if (connectionProblemView == null) {
                    // The retry listener is attached only when the stub is first inflated. Later
                    // ERROR_NETWORK calls reuse the same view, and its listener calls loadQnAList
                    // again.
                    val stubView = findViewById<ViewStub>(ViewIds.viewStub_connection_problem).inflate()
                    stubView.findViewById<View>(R.id.container_button)?.setOnClickListener {
                        loadQnAList()
                    }
                    stubView.visibility = View.VISIBLE
                } else {
                    connectionProblemView?.visibility = View.VISIBLE
                }
                setRefreshing(false)
            }
        }

        currentLayout = value
    }

    /**
     * Compares before writing, so repeated calls with the same value leave the SwipeRefreshLayout
     * untouched.
     */
    private fun setRefreshing(value: Boolean) {
        if (findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing != value) {
            findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = value
        }
    }
}
