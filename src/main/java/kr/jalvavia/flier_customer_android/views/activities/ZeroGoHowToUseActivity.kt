/*
 * Shows a help screen of frequently asked questions that the user can filter by keyword. On
 * creation it fetches the keyword list and fills a spinner with an all-items entry followed by
 * those keywords. Every spinner selection fetches the matching FAQs into a RecyclerView. Both
 * requests run on the IO scheduler, deliver on the main thread and are bound to the activity
 * lifecycle. showLayout switches among the list, loading and error states by first hiding every
 * state view. The inner adapter reads faqList directly and keeps each row's expanded flag on its
 * FAQ object.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_zerogo_how_to_use.*

import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.models.FAQ
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker

class ZeroGoHowToUseActivity : BaseActivity() {
    /**
     * A getter rather than a stored value, so simpleName is read on each access instead of during
     * construction, when simpleName, declared below, would not yet be assigned.
     */
    val TAG: String get() = simpleName
    private val simpleName: String = ZeroGoHowToUseActivity::class.java.simpleName

    /**
     * Backing list shared with the inner adapter; only loadFaqs replaces its contents.
     */
    private val faqList = ArrayList<FAQ>()
    private val adapter = HowToUseAdapter()
    /**
     * Keyword of the current filter, with an empty string meaning no filter; the error view's
     * retry button passes it back to loadFaqs.
     */
    private var selectedKeyword = ""

    enum class Layout {
        LIST, ERROR_NETWORK, LOADING_NETWORK
    }
    /**
     * Starts as loading, so the first loadFaqKeywords call skips its showLayout call.
     */
    private var currentLayout = Layout.LOADING_NETWORK
    /**
     * Stays null until the first network error inflates the ViewStub, after which the same view is
     * reused.
     */
    private var errorView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zerogo_how_to_use)

        setupViews()
    }

    private fun setupViews() {
        recyclerView?.let { rv ->
            rv.adapter = this.adapter
            rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            // loadFaqs replays this animation through scheduleLayoutAnimation each time new
            // results arrive.
            rv.layoutAnimation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_fall_down)
        }

        AnalyticsTracker.getInstance(this).track("사용법_화면진입")

        setupBackButton()

        this.loadFaqKeywords()
    }

    private fun setupBackButton() {
        backButton.setOnClickListener {
            finish()
        }
    }

    @SuppressLint("CheckResult")
    private fun loadFaqKeywords() {
        if (this.currentLayout != Layout.LOADING_NETWORK) {
            this.showLayout(Layout.LOADING_NETWORK)
        }

        ApiManager.apiService
            .getFAQKeywordList()
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The first entry stands for no filter and the server keywords follow it, so
                // spinner position n above 0 maps to response keyword n-1.
                val keywords = arrayListOf<String>("모두 보기")
                for (keyword in it) {
                    keywords.add(keyword)
                }
                val spinnerAdapter = ArrayAdapter(
                    this,
                    android.R.layout.simple_list_item_1,
                    keywords
                )
                faq_keyword_spinner.visibility = View.VISIBLE
                faq_keyword_spinner.adapter = spinnerAdapter
                // Initial position comes from the faqKeywordPosition extra and defaults to 0, the
                // all-items entry.
                faq_keyword_spinner.setSelection(
                    intent.getIntExtra(
                        "faqKeywordPosition",
                        0
                    )
                )
                faq_keyword_spinner.onItemSelectedListener =
                    object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            // "모두 보기" is turned into an empty keyword so that a later retry also
                            // requests the unfiltered list.
                            this@ZeroGoHowToUseActivity.selectedKeyword =
                                if (keywords[position] == "모두 보기") "" else keywords[position]

                            this@ZeroGoHowToUseActivity.loadFaqs(if (keywords[position] == "모두 보기") "" else keywords[position])
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {

                        }
                    }

            }, {
                // The failure is logged and the error layout replaces the loading state.
                Log.e(this.TAG, it.localizedMessage ?: it.toString())
                this.showLayout(Layout.ERROR_NETWORK)
            })
    }

    @SuppressLint("CheckResult")
    private fun loadFaqs(keyword: String) {
        // Unlike loadFaqKeywords, this always switches to loading, so the list is hidden while
        // each request runs.
        this.showLayout(Layout.LOADING_NETWORK)

        ApiManager.apiService
            .getFAQList(if (keyword == "모두 보기") "" else keyword)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (keyword != this.selectedKeyword) return@subscribe
                val faqItems = ArrayList<FAQ>()
                for (faq in it) {
                    // Each FAQ is rebuilt with isExpanded false, so every reload shows all answers
                    // collapsed.
                    faqItems.add(FAQ(question = faq.question, answer = faq.answer, category = faq.category).apply {
                        isExpanded = false
                    })
                }

                // The list is made visible before its contents are swapped and the animation is
                // replayed.
                this.showLayout(Layout.LIST)

                this.faqList.clear()
                this.faqList.addAll(faqItems)
                this.adapter.notifyDataSetChanged()
                this.recyclerView.scheduleLayoutAnimation()
            }, {
                if (keyword != this.selectedKeyword) return@subscribe
                Log.e(this.TAG, it.localizedMessage ?: it.toString())
                this.showLayout(Layout.ERROR_NETWORK)
            })
    }

    private fun showLayout(value: Layout) {
        // All state views are hidden first so that only the chosen one shows. errorView and the
        // network error layout may be null, and the safe call skips them. The spinner is visible
        // only in the list state.
        listOf(
            errorView,
            faq_keyword_spinner,
            dash_horizontal_1,
            layout_list,
            layout_loading_network,
            findViewById<View>(R.id.layout_network_error)
        ).forEach { it?.visibility = View.GONE }

        when (value) {
            Layout.LIST -> {
                this.layout_list.visibility = View.VISIBLE
                this.faq_keyword_spinner.visibility = View.VISIBLE
                this.dash_horizontal_1.visibility = View.VISIBLE
            }
            Layout.LOADING_NETWORK -> {
                layout_loading_network.visibility = View.VISIBLE
            }
            Layout.ERROR_NETWORK -> {
                if (errorView == null) {
                    // A ViewStub can be inflated only once because inflating replaces it in the
                    // hierarchy, so the result is kept in errorView and later errors only make it
                    // visible.
                    errorView = findViewById<ViewStub>(R.id.viewStub_connection_problem).inflate()

                    // Retry reloads the keyword list if it never arrived, else the FAQs for the last selected keyword.
                    errorView?.findViewById<View>(R.id.container_button)?.setOnClickListener { if (faq_keyword_spinner.adapter == null) this.loadFaqKeywords() else this.loadFaqs(selectedKeyword) }

                    errorView?.visibility = View.VISIBLE
                } else {
                    errorView?.visibility = View.VISIBLE
                }
            }
        }

        this.currentLayout = value
    }

    /**
     * Reads faqList from the enclosing activity, and expansion state is read from and written to
     * the FAQ objects themselves.
     */
    inner class HowToUseAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        // Create new views (invoked by the layout manager)
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(
                R.layout.row_how_to_use,
                parent, false
            )

            return FaqViewHolder(v)
        }

        // Return the size of your dataset (invoked by the layout manager)
        override fun getItemCount(): Int {
            return faqList.size
        }

        /**
         * A single constant view type, so onCreateViewHolder always builds a FaqViewHolder.
         */
        override fun getItemViewType(position: Int): Int {
            return 1
        }

        // Replace the contents of a view (invoked by the layout manager)
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is FaqViewHolder -> {
                    val faq = faqList[position]

                    // The local function captures this holder and faq, and the header click calls
                    // it again after toggling.
                    fun updateExpandState() {
                        // Expanded shows green question text, a visible answer, a green indicator
                        // and the "접기" description. Collapsed shows #333333 text, a hidden answer,
                        // a gray indicator and "펼치기".
                        holder.textViewQuestion.setTextColor(
                            if (faq.isExpanded) ContextCompat.getColor(this@ZeroGoHowToUseActivity, R.color.zerogoGreen) else Color.parseColor(
                                "#333333"
                            )
                        )
                        holder.layoutContent.visibility =
                            if (faq.isExpanded) View.VISIBLE else View.GONE
                        holder.imageViewExpandState.setImageResource(if (faq.isExpanded) R.drawable.ic_faq_expand_indicator_expanded_green else R.drawable.ic_faq_expand_indicator_collapsed_gray)
                        holder.imageViewExpandState.contentDescription =
                            if (faq.isExpanded) "접기" else "펼치기"
                    }

                    updateExpandState()

                    holder.textViewQuestion.text = faq.question
                    holder.textViewAnswer.text = faq.answer

                    // The listener is replaced on every bind, so a recycled holder toggles the FAQ
                    // currently bound to it. Because the flag lives on the model, the state
                    // survives scrolling.
                    holder.layoutHeader.setOnClickListener {
                        faq.isExpanded = !faq.isExpanded

                        updateExpandState()

                        if (faq.isExpanded) {
                            // The analytics event is sent only when a row expands, not when it
                            // collapses.
                            AnalyticsTracker.getInstance(applicationContext)
                                .track("사용법_펼쳐보기")
                        }
                    }
                }
            }
        }

        inner class FaqViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * The non-null assertions make a row layout that lacks any of these ids fail as soon
             * as the holder is created.
             */
            val layoutHeader = view.findViewById<View>(R.id.layout_header)!!
            val layoutContent = view.findViewById<View>(R.id.layout_content)!!
            val textViewQuestion = view.findViewById<TextView>(R.id.textView_question)!!
            val textViewAnswer = view.findViewById<TextView>(R.id.textView_answer)!!
            val imageViewExpandState = view.findViewById<ImageView>(R.id.imageView_expand_state)!!
        }
    }
}
