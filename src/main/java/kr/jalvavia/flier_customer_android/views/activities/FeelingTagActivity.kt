/*
 * Feeling-tag screen for visits. With type "visit_history_detail" it shows one visit (imageUrl,
 * visitTitle, createAt) and, when hasTag is true, its tags string read-only; otherwise it lets the
 * user pick tags for each FeelingTagRequest in the "requests" extra, one request per page ("onlyTag"
 * brings no visit image). Saving posts the checked tag ids for the request's grant
 * (setFeelingTags) and keeps them as grantedTags. Closing returns RESULT_OK with all requests under
 * "requests" once at least one was saved, so the caller writes the tag names into its rows.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_feeling_tag.*
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.UserSession
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.models.FeelingTag
import kr.jalvavia.flier_customer_android.models.FeelingTagRequest
import kr.jalvavia.flier_customer_android.utils.FeelingTagRequestStore
import org.json.JSONArray

class FeelingTagActivity : BaseActivity() {

    private var requests = arrayListOf<FeelingTagRequest>()
    private var position = 0
    private var saving = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feeling_tag)

        (intent.getSerializableExtra("requests") as? List<*>)?.let { requests.addAll(it.filterIsInstance<FeelingTagRequest>()) }

        imageView_close_detail.setOnClickListener { finish() }
        buttonTagSelectComplete.setOnClickListener { saveTags() }
        recyclerView_tags.layoutManager = GridLayoutManager(this, 3)

        if (intent.getStringExtra("type") == "visit_history_detail") {
            Glide.with(this)
                .load(intent.getStringExtra("imageUrl"))
                .apply(RequestOptions.placeholderOf(R.drawable.ic_visit_history_item_place_holder))
                .apply(RequestOptions.circleCropTransform())
                .into(imageView_thumbnail)
            visit_place_name.text = intent.getStringExtra("visitTitle")
            visit_date.text = intent.getStringExtra("createAt")
        } else {
            imageView_thumbnail.visibility = View.GONE
        }

        val tags = intent.getCharSequenceExtra("tags")
        visit_tags.text = tags
        visit_tags.visibility = if (tags.isNullOrEmpty()) View.GONE else View.VISIBLE

        if (intent.getBooleanExtra("hasTag", false) || requests.isEmpty()) {
            container_try_feeling_tag.visibility = View.GONE
        } else {
            showRequest()
        }
    }

    private fun showRequest() {
        val request = requests[position]
        textView_page_counter.text = "${position + 1} / ${requests.size}"
        textView_page_counter.visibility = if (requests.size > 1) View.VISIBLE else View.GONE
        visit_place_name.text = request.shopName
        visit_date.text = request.visitDate
        textView_message.text = request.message
        recyclerView_tags.adapter = TagCheckAdapter(request.tags)
        updateCompleteButton()
    }

    private fun updateCompleteButton() {
        buttonTagSelectComplete.isEnabled = !saving && requests[position].tags.any(CheckedTagFilter)
    }

    /**
     * The button stays disabled while the post runs, so one page is not saved twice. A failed post
     * keeps the page and its checks for another try.
     */
    @SuppressLint("CheckResult")
    private fun saveTags() {
        val request = requests[position]
        val checkedTags = request.tags.filter(CheckedTagFilter)
        if (checkedTags.isEmpty()) return
        saving = true
        buttonTagSelectComplete.isEnabled = false

        ApiManager.apiService.setFeelingTags(request.grantId, JSONArray(checkedTags.map(TagIdSelector)))
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                saving = false
                request.grantedTags = checkedTags
                UserSession.user?.let { FeelingTagRequestStore.getInstance(it).RequestQueue().removeRequest(request) }
                if (++position < requests.size) showRequest() else finish()
            }, { error ->
                error.printStackTrace()
                saving = false
                updateCompleteButton()
                showToastUnknownErrorOccurred()
            })
    }

    override fun finish() {
        if (requests.any { it.grantedTags != null }) {
            setResult(Activity.RESULT_OK, Intent().putExtra("requests", requests))
        }
        super.finish()
    }

    private inner class TagCheckAdapter(
        private val tags: List<FeelingTag>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = tags.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.row_feeling_tag_in_shop_detail, parent, false)
            ) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val tag = tags[position]
            val checkBox = holder.itemView as CheckBox
            checkBox.setOnCheckedChangeListener(null)
            checkBox.text = tag.name
            checkBox.isChecked = tag.isChecked
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                tag.isChecked = isChecked
                updateCompleteButton()
            }
        }
    }
}
