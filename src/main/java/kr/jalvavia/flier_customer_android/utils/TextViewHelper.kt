/*
 * Wraps a TextView's text to a chosen number of lines with a tappable expand/collapse label, and
 * applies bold, underline, colour or size spans to the first occurrence of a substring.
 * makeTextViewResizable saves the full text in the view's tag and registers a one-shot
 * ExpandLayoutListener. Once the view is laid out, that listener cuts the text at a line end and
 * appends the label. makeSpannableText then attaches a ToggleClickSpan to the label. A tap
 * restores the saved text and calls makeTextViewResizable again with the opposite mode, so the
 * view alternates between collapsed and expanded.
 */
package kr.jalvavia.flier_customer_android.utils

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

object TextViewHelper {

    fun makeTextViewResizable(tv: TextView, maxLine: Int, expandText: String, viewMore: Boolean, endStr: String) {

        // The tag is written only once, so later toggles always start from the original full text,
        // never from a truncated copy that already carries a label.
        if (tv.tag == null) {

            tv.tag = tv.text

        }

        // Line counts and line offsets are only known after layout, so the truncation is deferred
        // to a global layout callback instead of running here.
        val vto = tv.viewTreeObserver

        vto.addOnGlobalLayoutListener(ExpandLayoutListener(tv, maxLine, expandText, endStr, viewMore))

    }

    /**
     * Finds the last occurrence of spanableText in the parsed text (the appended label) and gives
     * it a click handler and a 13dp size. If the word is absent, the text is returned without spans.
     */
    private fun makeSpannableText(strSpanned: Spanned, tv: TextView, maxLine: Int, spanableText: String, viewMore: Boolean, endStr: String): SpannableStringBuilder {

        val strSpannable = strSpanned.toString()

        val span = SpannableStringBuilder(strSpanned)

        if (strSpannable.contains(spanableText)) {

            span.setSpan(ToggleClickSpan(tv, viewMore, endStr), strSpannable.lastIndexOf(spanableText), strSpannable.lastIndexOf(spanableText) + spanableText.length, 0)

            span.setSpan(AbsoluteSizeSpan(AppUtils.convertDpToPx(13)), strSpannable.lastIndexOf(spanableText), strSpannable.lastIndexOf(spanableText) + spanableText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        }

        return span

    }

    /**
     * Restores the full text from the tag and re-runs makeTextViewResizable in the opposite mode.
     * When viewMore is true, it expands (maxLine -1, label "접기"); otherwise it collapses back to 3
     * lines with "더보기".
     */
    private class ToggleClickSpan(private val view: TextView, private val viewMore: Boolean, private val endStr: String) : ClickableSpan() {

        override fun onClick(widget: View) {

            // Reassigning the same layout params requests a new layout, which fires the listener
            // that makeTextViewResizable registers below.
            view.layoutParams = view.layoutParams

            view.setText(view.tag.toString(), TextView.BufferType.SPANNABLE)

            view.invalidate()

            if (viewMore) {

                makeTextViewResizable(view, -1, "접기", false, endStr)

            } else {

                makeTextViewResizable(view, 3, "더보기", true, endStr)

            }

        }

    }

    /**
     * Reports whether the last laid-out line was shortened with an ellipsis; returns false before
     * the view has a layout.
     */
    fun isEllipsize(textView: TextView): Boolean {

        var ellipsize = false

        val layout = textView.layout

        if (layout != null) {

            val lines = layout.lineCount

            if ((layout.getEllipsisCount(lines-1)) > 0) {

                ellipsize = true

            }

        }

        return ellipsize

    }

    /**
     * One-shot layout callback that builds the truncated or expanded text. Any exception, such as
     * a null layout or a cut that falls before the start of the text, is printed; if it is thrown
     * before the text is set, the view keeps its current text.
     */
    private class ExpandLayoutListener(private val tv: TextView, private val maxLine: Int, private val expandText: String, private val endStr: String, private val viewMore: Boolean) : ViewTreeObserver.OnGlobalLayoutListener {

        @SuppressWarnings("deprecation")
        override fun onGlobalLayout() {
            try {
                // Removed first, because setting the text below triggers another layout pass and
                // would otherwise re-enter this callback endlessly.
                tv.viewTreeObserver.removeGlobalOnLayoutListener(this)

                // Text offset where the last kept line ends
                val lineEndIndex: Int

                val text: String
                // Keeps only the first line, trimmed by one character less than the label length,
                // then adds a space and the label.
                if (maxLine == 0) {
                    lineEndIndex = tv.layout.getLineEnd(0)
                    text = tv.text.subSequence(0, lineEndIndex - expandText.length + 1).toString() + " " + expandText
                } else if (maxLine > 0 && tv.lineCount > maxLine) {
                    lineEndIndex = tv.layout.getLineEnd(maxLine - 1)
                    text = tv.text.subSequence(0, lineEndIndex - expandText.length - 4).toString() + endStr + " " + expandText
                } else {
                    lineEndIndex = tv.layout.getLineEnd(tv.layout.lineCount - 1)
                    text = tv.text.subSequence(0, lineEndIndex).toString() + " " + expandText
                }

                tv.text = text
                tv.movementMethod = LinkMovementMethod.getInstance()

                // The text is kept as it is, line breaks included; the label is looked up in it.
                val s = makeSpannableText(SpannableString(tv.text), tv, lineEndIndex, expandText, viewMore, endStr)

                tv.setText(s, TextView.BufferType.SPANNABLE)

            } catch (e: Exception) {

                e.printStackTrace()

            }

        }

    }

    /*
         * 기존 문구에 볼드와 밑줄 추가
         * */
    fun setBoldAndUnderLine(view: TextView?, fulltext: String?, subtext: String?) {
        // Like the other set*Partial helpers, this does nothing when the view or either string is
        // null. It styles only the first occurrence of subtext and leaves the text unstyled when
        // subtext is absent.
        if (view != null) {
            if (fulltext != null && subtext != null) {
                view.setText(fulltext, TextView.BufferType.SPANNABLE)
                val str = view.text as Spannable
                val i = fulltext.indexOf(subtext)
                if (i > -1) {
                    str.setSpan(UnderlineSpan(), i, i + subtext.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    str.setSpan(StyleSpan(Typeface.BOLD), i, i + subtext.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }

    fun setBoldPartial(view: TextView?, fulltext: String?, subtext: String?) {
        if (view != null) {
            if (fulltext != null && subtext != null) {
                view.setText(fulltext, TextView.BufferType.SPANNABLE)
                val str = view.text as Spannable
                val i = fulltext.indexOf(subtext)
                if (i > -1) {
                    str.setSpan(StyleSpan(Typeface.BOLD), i, i + subtext.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }

    fun setColorAndBoldPartial(view: TextView?, fulltext: String?, subtext: String?, color: Int) {
        if (view != null) {
            if (fulltext != null && subtext != null) {
                view.setText(fulltext, TextView.BufferType.SPANNABLE)
                val str = view.text as Spannable
                val i = fulltext.indexOf(subtext)
                if (i > -1) {
                    str.setSpan(ForegroundColorSpan(color), i, i + subtext.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    str.setSpan(StyleSpan(Typeface.BOLD), i, i + subtext.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }

    fun setColorPartial(view: TextView?, fulltext: String?, subtext: String?, color: Int) {
        if (view != null) {
            if (fulltext != null && subtext != null) {
                view.setText(fulltext, TextView.BufferType.SPANNABLE)
                val str = view.text as Spannable
                val i = fulltext.indexOf(subtext)
                if (i > -1) {
                    str.setSpan(ForegroundColorSpan(color), i, i + subtext.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }

    /**
     * size is passed to AbsoluteSizeSpan as an absolute pixel value.
     */
    fun setSizePartial(view: TextView?, fulltext: String?, subtext: String?, size: Int) {
        if (view != null) {
            if (fulltext != null && subtext != null) {
                view.setText(fulltext, TextView.BufferType.SPANNABLE)
                // Casts to SpannableString rather than Spannable, which relies on the SPANNABLE
                // buffer type producing a SpannableString.
                val str = view.text as SpannableString
                val i = fulltext.indexOf(subtext)
                if (i > -1) {
                    str.setSpan(AbsoluteSizeSpan(size), i, i + subtext.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }

    fun setUnderLine(view: TextView?, fulltext: String?, subtext: String?) {
        if (view != null) {
            if (fulltext != null && subtext != null) {
                view.setText(fulltext, TextView.BufferType.SPANNABLE)
                val str = view.text as Spannable
                val i = fulltext.indexOf(subtext)
                if (i > -1) {
                    str.setSpan(UnderlineSpan(), i, i + subtext.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }

}
