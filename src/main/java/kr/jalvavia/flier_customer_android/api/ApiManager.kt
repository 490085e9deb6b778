/*
 * Builds the single Retrofit client for the backend on its first use. Requests go through an
 * OkHttp client that keeps cookies in ContextCookieStore, which needs FlierApplication.instance,
 * so apiService must not be read before the application's onCreate has run. Responses are parsed
 * with Gson, with Date fields handled by DateAdapter, and calls are exposed as RxJava 2 types.
 */
package kr.jalvavia.flier_customer_android.api

import com.google.gson.GsonBuilder
import java.io.IOException
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.Date
import java.util.concurrent.TimeUnit
import kr.jalvavia.flier_customer_android.FlierApplication
import kr.jalvavia.flier_customer_android.store.ContextCookieStore
import kr.jalvavia.flier_customer_android.utils.DateAdapter
import okhttp3.Interceptor
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiManager {
    internal val BASE_URL: String by lazy {
        System.getProperty("flier.api.url", "https://api.example")
    }
    
    /**
     * Sets a fixed User-Agent on every request that reaches the network, replacing any value
     * already present.
     */
    private class UserAgentInterceptor: Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()
            
            val request = originalRequest.newBuilder()
                .header("User-Agent", "FlierAndroid/1.5.0")
                .url(originalRequest.url.toString())
                .build()
            return chain.proceed(request)
        }
    }

    val apiService: ApiService by lazy {

        val cookieStore = ContextCookieStore(FlierApplication.instance)
        // ACCEPT_ALL keeps cookies set by any host, so session cookies are saved through the store
        // and sent again on later calls.
        val cookieManager = CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL)

        val okHttpClient = OkHttpClient.Builder()
            .cookieJar(JavaNetCookieJar(cookieManager))
            .addNetworkInterceptor(UserAgentInterceptor())
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder()
                        .registerTypeAdapter(Date::class.java, DateAdapter())
                        .setPrettyPrinting()
                        .create()
                )
            )
            .client(okHttpClient)
            .build()

        // The lazy delegate runs this block once under its default synchronization, so every
        // caller shares the same client and cookie jar.
        retrofit.create<ApiService>(ApiService::class.java)
    }
}
