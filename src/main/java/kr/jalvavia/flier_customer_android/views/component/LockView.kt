/*
 * Slide-to-act overlay: the user drags the indicator image sideways, and on release it springs
 * back to zero translation. Two one-shot layout listeners record the right edge of img_list and
 * the left x of img_dismiss. The release position is compared with those values to decide whether
 * to publish 1000 or 1001 on EventBus.
 */
package kr.jalvavia.flier_customer_android.views.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.dynamicanimation.animation.SpringAnimation
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.ViewIds
import kr.jalvavia.flier_customer_android.utils.EventBus

class LockView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The finger's rawX at touch-down minus the indicator's translation, so the grabbed point
     * stays under the finger. Example: touch-down at rawX 300 with translationX 0 gives 300, and a
     * move to 420 then sets translationX to 120.
     */
    private var dragOffset: Float = 0f
    /**
     * Both edge values stay 0 until their layout listeners below have run.
     */
    private var listRightEdge: Float = 0f
    private var dismissX: Float = 0f
    init {
        setupViews()
    }

    private fun setupViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_lock_view, this, true)
        findViewById<AppCompatImageView>(ViewIds.imageView_indicator).setOnTouchListener { v, event ->
            when(event.action) {
                MotionEvent.ACTION_DOWN -> {
                    dragOffset = event.rawX - v.translationX
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    moveIndicator(event.rawX, true)
                    true
                }
                MotionEvent.ACTION_UP -> {
                    moveIndicator(event.rawX, false)
                    // The two checks are independent. A release left of the list edge publishes
                    // 1000, and a release right of the dismiss x publishes 1001.
                    if(listRightEdge > event.rawX) {
                        EventBus.publish(1000)
                    }
                    if(dismissX < event.rawX) {
                        EventBus.publish(1001)
                    }
                    false
                }
                MotionEvent.ACTION_CANCEL -> {
                    moveIndicator(v.translationX + dragOffset, false)
                    false
                }
                else -> false
            }
        }

        // 리스트 보기 버튼/텍스트의 위치 계산
        findViewById<ImageView>(ViewIds.img_list).viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                // The listener removes itself first, so the position is read once, after the first
                // layout pass gives the view its x and width.
                override fun onGlobalLayout() {
                    findViewById<ImageView>(ViewIds.img_list)
                        .viewTreeObserver.removeOnGlobalLayoutListener(this)
                    listRightEdge = findViewById<ImageView>(ViewIds.img_list).x +
                            findViewById<ImageView>(ViewIds.img_list).width
                }
            })
        // 취소 버튼/텍스트의 위치 계산
        findViewById<ImageView>(ViewIds.img_dismiss).viewTreeObserver.addOnGlobalLayoutListener(
            object: ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    findViewById<ImageView>(ViewIds.img_dismiss)
                        .viewTreeObserver.removeOnGlobalLayoutListener(this)
                    dismissX = findViewById<ImageView>(ViewIds.img_dismiss).x
                }
            }
        )

    }

    /**
     * Sets the translation so the indicator follows the finger, then builds a spring toward 0. On
     * moves, where isSkip is true, start is never called, so the finger position holds; on release
     * the spring runs and pulls the indicator back.
     */
    private fun moveIndicator(x: Float, isSkip: Boolean) {
        findViewById<AppCompatImageView>(ViewIds.imageView_indicator).translationX = x - dragOffset
        // 0으로 바운스
        val animation = SpringAnimation(
            findViewById<AppCompatImageView>(ViewIds.imageView_indicator),
            TranslationXProperty("translationX"),
            0f,
        )
        if(isSkip) {
            animation.skipToEnd()
        }else {
            animation.start()
        }
    }
}
