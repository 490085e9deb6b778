/*
 * Retrofit callback for an image upload: any response only writes a debug log line; a failure
 * prints its stack trace.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.util.Log
import okhttp3.ResponseBody as l0
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ImageUploadCallback : Callback<l0> {
    override fun onResponse(call: Call<l0>, response: Response<l0>) {
        Log.d("devtag", "uploadImageFile success")
    }

    override fun onFailure(call: Call<l0>, t: Throwable) {
        t.printStackTrace()
    }
}
