/*
 * Builds a dialog from a layout id held in the fragment arguments, writes an optional message into
 * a delay TextView, and reports creation and cancel to a CallBack. onCreateDialog inflates
 * contentView once, wraps it in a Dialog using R.style.Dialog_Style and marks the instance
 * enabled. onActivityCreated then passes that view to the callback. A showing flag, set by every
 * show path and cleared on cancel or dismiss, lets showSafely refuse a duplicate show.
 */
package kr.jalvavia.flier_customer_android.views.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import kr.jalvavia.flier_customer_android.R

class CommonDialog : DialogFragment() {
    companion object

    /**
     * Stores the layout id in arguments, so _layoutResId can read it back when the dialog is
     * built.
     */
    fun newInstance(layout: Int, fullScreen: Boolean = false) = CommonDialog().apply {
        this.fullScreen = fullScreen

        arguments = Bundle().apply {
            putInt("layout", layout)
        }
    }

    /**
     * Same as above, plus a message that onCreateDialog writes into tv_mining_delay when it is not
     * blank.
     */
    fun newInstance(layout: Int, message: String, fullScreen: Boolean = false) = CommonDialog().apply {
        this.fullScreen = fullScreen

        arguments = Bundle().apply {
            putInt("layout", layout)
            putString("message", message) // Delay 시간
        }
    }

    private lateinit var contentView: View
    /**
     * Null when no message was stored.
     */
    private val message: String?
        get() = arguments?.getString("message", null)


    private var showing = false
    val isShow get() = showing

    /**
     * Becomes true once onCreateDialog has attached contentView.
     */
    private var enabled = false
    @get:JvmName("getIsEnable")
    val isEnable get() = enabled

    // Receives this dialog's content view
    private var callBack: CallBack? = null

    // -- for dialog preprocessing
    private var fullScreen: Boolean = false

    /**
     * Both methods get null if contentView was never inflated.
     */
    interface CallBack {
        // 다이얼로그가 만들어졌을 때
        fun onDialogCreated(layout: View?)

        // 다이얼로그가 취소 되었을 때.
        fun onDialogCancel(layout: View?)
    }

    fun setOnDialogCallBack(commonDialogCallBack: CallBack) {
        callBack = commonDialogCallBack
    }

    /**
     * arguments!! throws unless a newInstance variant set them; a missing "layout" key reads as 0.
     */
    private val _layoutResId get() = arguments!!.getInt("layout")

    /**
     * A dialog restored with its recreated screen has lost its callback, which fills and wires its
     * views, so it is dropped; the screen shows a new one when it is needed again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateDialog, so contentView is normally set by now.
        callBack?.onDialogCreated(if (this::contentView.isInitialized) contentView else null)
    }

    override fun onCancel(dialog: DialogInterface) {
        showing = false
        super.onCancel(dialog)
        callBack?.onDialogCancel(if (this::contentView.isInitialized) contentView else null)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (!this::contentView.isInitialized)
            // Inflated only once per instance, so a rebuilt dialog reuses the same view; the null
            // root leaves its layout params to the dialog.
            contentView = activity!!.layoutInflater.inflate(_layoutResId, null)

        object : Dialog(activity, R.style.Dialog_Style) {
            override fun show() {
                // Not focusable while showing, focus is restored right after
                window?.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                )
                if (fullScreen)
                    // Hides the navigation bar in immersive mode before the window is shown.
                    window?.decorView?.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                super.show()
                window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            }
        }.also { dialog ->
            dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

            try {
                // findViewById returns null when the layout lacks tv_mining_delay, and ?.apply
                // then skips it. A message "10" gives "10 후 다시 채굴을 할 수 있어요".
                val cv = contentView
                if (!message.isNullOrBlank()) {
                    cv.findViewById<TextView>(R.id.tv_mining_delay)?.apply {
                        text = message + " 후 다시 채굴을 할 수 있어요"
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            (contentView.parent as? ViewGroup)?.removeAllViews()
            // A view can have only one parent, so clearing its old parent first lets the reused
            // contentView attach to a new dialog.
            dialog.setContentView(contentView)
            // Set last, so it stays false if anything above throws.
            enabled = true

            // This return inside also leaves onCreateDialog itself, handing back the anonymous
            // Dialog.
            return dialog
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        showing = false
        super.onDismiss(dialog)
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        showing = true
        return super.show(transaction, tag)
    }

    fun showSafely(context: Context, tag: String = "CommonDialog_default_tag") {
        // With showing set, a missing dialog or a visible one stops the call; when showing is
        // false both checks are skipped.
        if (showing) {
            if (dialog == null) {
                Log.e("CommonDialog", "dialog is null")
                return
            }
            if (dialog!!.isShowing) {
                Log.w("CommonDialog", "Dialog already showing")
                return
            }
        }
        if (context !is AppCompatActivity) {
            Log.e("CommonDialog", "Context is not AppCompatActivity")
            return
        }
        if (context.isFinishing) {
            Log.w("CommonDialog", "Activity is finishing")
            return
        }
        showing = true

        try {
            // If the fragment transaction throws, for example after the activity saved its state,
            // showing is reset so a later call can retry.
            super.show(context.supportFragmentManager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
            showing = false
        }
    }

    /**
     * Every show path sets showing first, so isShow stays accurate.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        showing = true
        super.show(manager, tag)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
