/*
 * EditText that enforces android:maxLength itself. It widens the length filter by one character so
 * that an overflow can be typed, then afterTextChanged trims the text back and notifies
 * overflowListener. The limit is set during construction, and the watcher is added then or on
 * attach and removed on detach.
 */
package kr.jalvavia.flier_customer_android.views.component

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

// 최대 길이 도달 시 리스너 콜백을 발생하는 EditText
open class MaxLengthNoticeEditText : AppCompatEditText, TextWatcher {
    private var watcherAttached: Boolean = false
    private var maxLength: Int? = null
    /**
     * Defaults to showing a toast; assign a different listener to change how an overflow is
     * handled.
     */
    var overflowListener: OverflowListener = OverflowToastListener(this)

    interface OverflowListener {
        fun onOverflow(maxLength: Int)
    }

    constructor(context: Context) : super(context) {
        readAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        readAttributes(attrs)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.maxLength)).apply {
            if (length() > 0) {
                val maxLength = getInt(0, -0x1)

                // -1 is the default when the attribute is absent; it leaves no limit, so
                // afterTextChanged does nothing.
                if (maxLength == -0x1) {
                    setMaxLength(null)
                } else {
                    setMaxLength(maxLength)
                    attachTextWatcher()
                }
            }
            recycle()
        }
    }

    /**
     * The flag stops this view from being registered twice, since both construction and attach
     * call this method.
     */
    private fun attachTextWatcher() {
        if (!watcherAttached) {
            watcherAttached = true
            addTextChangedListener(this)
        }
    }

    /**
     * Replaces every existing LengthFilter with one that allows maxLength + 1 and keeps the other
     * filters in their slots; if no LengthFilter is present, none is added. Example: with
     * maxLength 10, an 11th character gets in, so afterTextChanged can detect it.
     */
    private fun setMaxLength(maxLength: Int?) {
        maxLength?.let {
            val currentFilters: Array<InputFilter?> = filters
            val newFilters = arrayOfNulls<InputFilter>(currentFilters.size)

            for (i in newFilters.indices) {
                newFilters[i] = null
            }

            for (index2 in newFilters.indices) {
                if (currentFilters[index2] is InputFilter.LengthFilter) {
                    newFilters[index2] = InputFilter.LengthFilter(maxLength + 0x1)
                } else {
                    newFilters[index2] = currentFilters[index2]
                }
            }
            filters = newFilters
        }
        this@MaxLengthNoticeEditText.maxLength = maxLength
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Example: with a limit of 10, text that reaches 11 characters is cut to its first 10 and
     * onOverflow(10) runs. The replace call re-enters this method, which then returns early
     * because the length is 10.
     */
    override fun afterTextChanged(s: Editable?) {
        maxLength.takeIf { it != null }?.let {
            s?.run {
                if(s.length <= it) {
                    return
                }
                val replaceString: String = toString().substring(0, it)
                replace(0x0, s.length, replaceString)
                overflowListener.onOverflow(it)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!watcherAttached) {
            attachTextWatcher()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if(watcherAttached) {
            removeTextChangedListener(this)
            watcherAttached = false
        }
    }
}
