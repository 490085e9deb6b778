/*
 * Supplies the shared base for the lock-screen fragments. It keeps the inflated root view,
 * resolves a usable context, wraps permission checks and fetches the current user. rootView is
 * only set in onViewCreated, so subclasses must call super there before touching it. getUserInfo
 * binds its request to the fragment lifecycle and runs it on an IO thread. It stores the user in
 * both UserSession and AppSessionState before handing it to callbacks on the main thread.
 * onDestroyView unregisters the fragment from EventBus before the view is torn down.
 */
package kr.jalvavia.flier_customer_android.screens

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import com.trello.rxlifecycle3.components.support.RxFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kr.jalvavia.flier_customer_android.FlierApplication
import kr.jalvavia.flier_customer_android.UserSession
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.models.UserInfo
import kr.jalvavia.flier_customer_android.store.AppSessionState
import kr.jalvavia.flier_customer_android.utils.EventBus
import kr.jalvavia.flier_customer_android.utils.PermissionHelper

open class BaseFragment : RxFragment() {

    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var rootView:View;

    fun checkPermissions(permissions: List<String>, onGranted: ((List<String>) -> Unit)? = null, onDenied: ((List<String>) -> Unit)? = null, onComplete: (() -> Unit)? = null) {
        // Needs the fragment to be attached, because activity!! throws when it is not; the
        // callbacks are passed through unchanged.
        PermissionHelper.checkPermissions(this.activity!!.applicationContext, permissions, onGranted, onDenied, onComplete)
    }

    /**
     * Unlike getContextResolved, this always returns the application's context, even while the
     * fragment is detached.
     */
    fun getApplicationContext(): Context = FlierApplication.instance.applicationContext


    // Falls back to the activity, then the application, when the fragment has no context.
    fun getContextResolved(): Context{
        return this.context?:(this.activity?:FlierApplication.instance)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView=view;
    }

    @SuppressLint("CheckResult")
    fun getUserInfo(onSuccess:((UserInfo)->Unit)?=null,onFailed:((Throwable)->Unit)?=null,onComplete: (() -> Unit)? = null){
        // bindToLifecycle ends the subscription at the matching lifecycle end event, so no
        // callback fires after the fragment has gone.
        ApiManager.apiService.me().compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Both session holders receive the same user before any callback runs, so
                    // onSuccess may read either one.
                    UserSession.user=it;
                    AppSessionState.getInstance().userInfo=it;
                    onSuccess?.invoke(it)
                    onComplete?.invoke()
                },{
                    onFailed?.invoke(it)
                    // onComplete runs on both paths, after onSuccess or onFailed, so callers can
                    // use it for cleanup that must always happen.
                    onComplete?.invoke()
                    it.printStackTrace()
                })
    }

    override fun onDestroyView() {
        // Unregistering here stops EventBus deliveries that would otherwise reach a fragment whose
        // views are gone.
        EventBus.unregister(this)
        super.onDestroyView()
    }
}
