/*
 * Builds and hands out the Retrofit implementation of ApiService through one eagerly created
 * singleton. Reading apiService rebuilds the whole chain in order: first a cookie store tied to
 * the application context, then an OkHttp client that logs each URL and sets a User-Agent. After
 * that come a Retrofit instance with RxJava2 and Gson support, and finally the service proxy.
 */
package kr.jalvavia.flier_customer_android.api

import android.content.Context
import android.util.Log

import com.google.gson.GsonBuilder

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

class ExternalApiManager
private constructor() {

  // Read only when initRetrofit runs, so a change made by setLimeUrl takes effect at the next
  // apiService access.
  private var mBaseUrl: String = "https://service.example/"
  private lateinit var mHttpClient: OkHttpClient.Builder
  private lateinit var mRetrofit: Retrofit
  // Assigned only inside initHttpClient and initRetrofit. Reading these before the first
  // apiService access throws UninitializedPropertyAccessException.
  private lateinit var mApiService: ApiService

    /**
     * Api Interface 참조해서 Http 요청
     *
     * @return ApiService는 이 클래스의 인터페이스
     */
    val apiService: ApiService
    get() {

      // Each access creates a new cookie store, client and Retrofit. ApiService objects obtained
      // earlier keep their own client, while the returned one reflects the current base URL.
      val context = FlierApplication.instance.applicationContext
      mInstance.initHttpClient(context)
      return mApiService
    }

    /**
     * Lime API Base URL
     */
    fun setLimeUrl(): ExternalApiManager {
    mBaseUrl = "https://service.example/"
    return mInstance
  }

    /**
     * HttpClient 생성
     */
    private fun initHttpClient(context: Context) {
        val cookieStore = ContextCookieStore(context)
        val cookieManager = CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL)
        // Network interceptors run just before the request goes out. header() replaces any
        // User-Agent set earlier rather than adding a second one.
        mHttpClient = OkHttpClient.Builder()
            .addNetworkInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                Log.d("url", request.url.toString())
                val newRequest = request.newBuilder()
                    .header("User-Agent", "FlierAndroid/1.5.0")
                    .url(request.url.toString())
                    .build()
                return chain.proceed(newRequest)
            }
        }).cookieJar(JavaNetCookieJar(cookieManager))
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)

        // Must follow the builder assignment, because initRetrofit calls mHttpClient.build().
        initRetrofit()
    }

    /**
     * Retrofit 생성
     */
    private fun initRetrofit() {
        mRetrofit = Retrofit.Builder()
            .baseUrl(mBaseUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                .registerTypeAdapter(Date::class.java, DateAdapter())
                .setPrettyPrinting()
                .create()))
            .client(mHttpClient.build())
            .build()

        mApiService = mRetrofit.create(ApiService::class.java)
    }

  companion object {
    /**
     * 약간 인스턴스를 거의 한개만 생성해서 이용한다....
     */
    private val mInstance = ExternalApiManager()

    val instance: ExternalApiManager
      @Synchronized get() = mInstance
  }

}
