/*
 * Shows a Toasty toast of the chosen type and returns it, so callers can keep or cancel it.
 */
package kr.jalvavia.flier_customer_android.utils

import android.content.Context
import android.graphics.Color
import android.widget.Toast
import es.dmoral.toasty.Toasty

object ToastUtils {
    @JvmStatic
    fun showToast(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT, type: Type = Type.INFO): Toast {
        // The global Toasty config is applied again on every call, so the info color is set before
        // any toast is built.
        Toasty.Config
            .getInstance()
            .setInfoColor(Color.parseColor("#2D3242"))
            .apply()

        // The final false argument asks Toasty to leave out its icon.
        val toast = when (type) {
            Type.INFO -> Toasty.info(context, message, duration, false)
            Type.WARNING -> Toasty.warning(context, message, duration, false)
            Type.ERROR -> Toasty.error(context, message, duration, false)
            Type.SUCCESS -> Toasty.success(context, message, duration, false)
        }

        toast.show()
        return toast
    }

    enum class Type {
            INFO,
            WARNING,
            ERROR,
            SUCCESS
    }
}
