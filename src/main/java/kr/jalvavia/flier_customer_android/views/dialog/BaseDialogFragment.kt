/*
 * Shows a dialog built from a layout resource passed to newInstance and reports its lifecycle to
 * an optional Listener. onCreateView inflates the layout into rootView, and onActivityCreated then
 * hands that view to Listener.onCreate. onCancel and onDismiss clear the showing flag before
 * forwarding to the listener. Every show path sets showing, which isShow exposes and showSafely
 * checks to avoid a second show.
 */
package kr.jalvavia.flier_customer_android.views.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

class BaseDialogFragment : DialogFragment() {
    companion object {
        /**
         * Sets fields directly rather than through arguments; with fullScreen false the window
         * keeps its normal flags.
         */
        fun newInstance(layoutResId: Int, fullScreen: Boolean = false): BaseDialogFragment {
            val dialogFragment = BaseDialogFragment()
            dialogFragment.layoutResId = layoutResId
            dialogFragment.isFullScreen = fullScreen
            return dialogFragment
        }
    }

    interface Listener {
        fun onCreate(view: View)
        fun onDismiss()
        fun onCancel()
    }

    /**
     * Assign before showing so onCreate receives the inflated root.
     */
    var callBack: Listener? = null
    private var layoutResId: Int? = null
    /**
     * True from any show call until cancel or dismiss.
     */
    private var showing = false
    private lateinit var rootView: View

    private var isFullScreen: Boolean = false

    /**
     * Reads rootView, so it works only after a layout was inflated; the result is typed as View,
     * and T only guides the lookup.
     */
    fun <T : View> findViewById(id: Int): View {
        return rootView.findViewById<T>(id)
    }

    val isShow: Boolean
        get() = showing


    /**
     * A dialog restored with its recreated screen has lost its callback, which fills and wires its
     * views, so it is dropped; the screen shows a new one when it is needed again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    /**
     * Runs after onCreateView, so rootView is set whenever a layout id was given.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        callBack?.onCreate(rootView)
    }

    override fun onCancel(dialog: DialogInterface) {
        showing = false
        super.onCancel(dialog)
        callBack?.onCancel()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature must come before any content is added, which is why it sits here, before
        // the view is attached.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        if (isFullScreen) {
            dialog.window!!.apply {
                requestFeature(Window.FEATURE_NO_TITLE)
                // FLAG_FULLSCREEN hides the status bar while this window is in front.
                setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
        return dialog
    }

    /**
     * With no layout id this falls back to the default view and leaves rootView unset, so
     * onActivityCreated and findViewById would fail.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        if (layoutResId != null) {
            rootView = inflater.inflate(requireNotNull(layoutResId), container, false)
            rootView
        } else super.onCreateView(inflater, container, savedInstanceState)

    override fun onDismiss(dialog: DialogInterface) {
        showing = false
        super.onDismiss(dialog)
        callBack?.onDismiss()
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            // Applied in onStart, once the dialog window exists, so the width spans the screen and
            // the height follows the content.
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        showing = true
        return super.show(transaction, tag)
    }

    fun showSafely(context: Context, tag: String = "Base dialog fragment tag") {
        // Skips when the flag is set and the dialog is visible or not yet created; a set flag with
        // a hidden dialog lets the show go ahead.
        if (showing && (dialog == null || dialog?.isShowing == true)) {
            // 이미 showing 중이고 dialog 가 실제로도 visible 상태면 열지 않습니다
            Log.w("BaseDialogFragment", "Dialog already showing")
            return
        }

        // supportFragmentManager is needed, so other contexts are rejected.
        if (context !is AppCompatActivity) {
            Log.e("BaseDialogFragment", "Context is not AppCompatActivity")
            return
        }
        if (context.isFinishing) {
            Log.w("BaseDialogFragment", "Activity is finishing")
            return
        }

        showing = true
        // super.show goes straight to DialogFragment and bypasses the override below, so showing
        // is set just above.
        super.show(context.supportFragmentManager, tag)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        showing = true
        super.show(manager, tag)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
