/*
 * Wraps a TedPermission check in optional lambdas: the granted callback receives the full
 * requested list, the denied callback the denied ones, and onComplete runs after either outcome.
 */
package kr.jalvavia.flier_customer_android.utils

import android.content.Context

import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission

object PermissionHelper {
    fun checkPermissions(
        context: Context,
        permissions: List<String>,
        onGranted: ((List<String>) -> Unit)? = null,
        onDenied: ((List<String>) -> Unit)? = null,
        onComplete: (() -> Unit)? = null
    ) {
        val permissionListener = object : PermissionListener {
            override fun onPermissionGranted() {
                onGranted?.invoke(permissions)
                onComplete?.invoke()
            }

            override fun onPermissionDenied(deniedPermissions: ArrayList<String>?) {
                // A null denied list is passed on as an empty list, so onDenied never sees null.
                onDenied?.invoke(deniedPermissions ?: emptyList())
                onComplete?.invoke()
            }
        }

        // The listener is attached before check() starts the request.
        with(TedPermission.with(context).setPermissions(*permissions.toTypedArray())) {
            setPermissionListener(permissionListener)
            check()
        }
    }
}
