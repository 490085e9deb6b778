/*
 * Declares the HTTP endpoints the customer app calls, as a Retrofit interface whose annotations
 * fix each method's verb, path and argument encoding: form fields, query parameters, JSON bodies
 * or multipart parts. ExternalApiManager turns it into a working implementation with
 * Retrofit.create, adding an RxJava2 call adapter and a Gson converter. Because of that adapter,
 * most methods return an Observable that sends the request when subscribed and emits the parsed
 * model. Several endpoints are reached by more than one method, differing only in the fields sent
 * or the type the reply is parsed into.
 */
package kr.jalvavia.flier_customer_android.api

import com.google.gson.JsonObject

import io.reactivex.Observable

import java.util.ArrayList

import kr.jalvavia.flier_customer_android.models.AbusingResult
import kr.jalvavia.flier_customer_android.models.AdvertisementDetail
import kr.jalvavia.flier_customer_android.models.AdvertisementWrapper
import kr.jalvavia.flier_customer_android.models.AppVersionInfo
import kr.jalvavia.flier_customer_android.models.CpmGrantingResult
import kr.jalvavia.flier_customer_android.models.Events
import kr.jalvavia.flier_customer_android.models.FAQ
import kr.jalvavia.flier_customer_android.models.FeelingTagResult
import kr.jalvavia.flier_customer_android.models.HolidayResult
import kr.jalvavia.flier_customer_android.models.InviteeCountResult
import kr.jalvavia.flier_customer_android.models.LockScreenResult
import kr.jalvavia.flier_customer_android.models.LoginResult
import kr.jalvavia.flier_customer_android.models.MiningBannerAdsResult
import kr.jalvavia.flier_customer_android.models.MiningModel
import kr.jalvavia.flier_customer_android.models.MyPointResult
import kr.jalvavia.flier_customer_android.models.NormalResult
import kr.jalvavia.flier_customer_android.models.Notice
import kr.jalvavia.flier_customer_android.models.QnAListResult
import kr.jalvavia.flier_customer_android.models.RealstepRegionResult
import kr.jalvavia.flier_customer_android.models.RegisterModel
import kr.jalvavia.flier_customer_android.models.ShopFeelingTagsResult
import kr.jalvavia.flier_customer_android.models.StampEventResult
import kr.jalvavia.flier_customer_android.models.StatusModel
import kr.jalvavia.flier_customer_android.models.StayingModel
import kr.jalvavia.flier_customer_android.models.Tag
import kr.jalvavia.flier_customer_android.models.UserAlarmResult
import kr.jalvavia.flier_customer_android.models.UserInfo
import kr.jalvavia.flier_customer_android.models.Version
import kr.jalvavia.flier_customer_android.models.VisitHistoryResult

import rx.Observable as ServiceCall

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONArray

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    // 회원가입
    @POST("/v1/customers/sign-up")
    @FormUrlEncoded
    fun signUp(
        @Field("auth_code") authCode: String,
        @Field("birth") birth: String,
        @Field("endpoint_platform") platform: String = "A",
        @Field("token") token: String,
        @Field("sex") gender: String,
        @Field("ad_id") adId: String,
        @Field("marketing") marketing: Boolean
    ): Observable<LoginResult>

    /**
     * Posts to the v2 sign-up path with kakao_id and kakao_token. signUpV2byEmail below posts to
     * the same path with email and password in their place, so only the set of fields sent tells
     * the two apart. When a Kotlin caller omits platform, the default "A" is filled in at the call
     * site, so the field is always sent.
     */
    @POST("/v2/customers/sign-up")
    @FormUrlEncoded
    fun signUpV2(
        @Field("auth_code") authCode: String,
        @Field("endpoint_platform") platform: String = "A",
        @Field("token") token: String,
        @Field("ad_id") adId: String,
        @Field("marketing") marketing: Boolean,
        @Field("name") name: String,
        @Field("kakao_id") kakao_id: String,
        @Field("kakao_token") kakao_token: String
    ): Observable<LoginResult>

    /**
     * Shares the path, the common fields and the LoginResult reply type with signUpV2; only the
     * credential pair differs.
     */
    @POST("/v2/customers/sign-up")
    @FormUrlEncoded
    fun signUpV2byEmail(
        @Field("auth_code") authCode: String,
        @Field("endpoint_platform") platform: String = "A",
        @Field("token") token: String,
        @Field("ad_id") adId: String,
        @Field("marketing") marketing: Boolean,
        @Field("name") name: String,
        @Field("email") email: String,
        @Field("password") password: String
    ): Observable<LoginResult>

    // 로그인
    @POST("/v1/customers/sign-in")
    @FormUrlEncoded
    fun signIn(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("token") token: String,
        @Field("phone_number") phoneNumber: String,
        @Field("auth_code") authCode: String,
        @Field("ad_id") adId: String
    ): Observable<StatusModel>

    /**
     * Counterpart of signIn on the v2 path. The email and password pair is replaced by kakao_id
     * and kakao_token, while token, phone number, auth code and ad id are still sent and the reply
     * is parsed into StatusModel.
     */
    @POST("/v2/customers/sign-in")
    @FormUrlEncoded
    fun signInV2(
        @Field("kakao_id") kakao_id: String,
        @Field("kakao_token") kakao_token: String,
        @Field("token") token: String,
        @Field("phone_number") phoneNumber: String,
        @Field("auth_code") authCode: String,
        @Field("ad_id") adId: String
    ): Observable<StatusModel>

    @POST("/v1/tokens")
    @FormUrlEncoded
    fun updateToken(@Field("token") token: String): Observable<StatusModel>

    // 업종 리스트
    @GET("/v1/tags")
    fun getTags(): Observable<List<Tag>>

    // 회원가입 > 유저 정보 등록
    @PATCH("/v2/customers/sign-up")
    @FormUrlEncoded
    fun registerUserInfoV2(
        @Field("sex") gender: String,
        @Field("birth") birth: String,
        @Field("token") token: String,
        @Field("invitation_code") invitationCode: String
    ): Observable<Any>

    // 이메일 회원가입 > 유저정보 등록
    @PATCH("/v1/customers/sign-up")
    @FormUrlEncoded
    fun registerEmail(
        @Field("username") username: String,
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("token") token: String,
        @Field("invitation_code") invitationCode: String
    ): Observable<Any>

    // 주변 숏킷 가져오기 (LOCKSCREEN)
    @GET("/v1/ads/near/lock")
    fun getNearByAdvertisementLock(
        @Query("lat") latitude: Double,
        @Query("lng") longitude: Double
    ): Observable<LockScreenResult>

    // 주변 숏킷 가져오기
    @GET("/v1/ads/near/main")
    fun getNearByAdvertisementMainMap(
        @Query("lat") latitude: Double,
        @Query("lng") longitude: Double,
        @Query("min_distance") minDistance: Int?,
        @Query("tags") tags: String?
    ): Observable<AdvertisementWrapper>

    // 주변 숏킷 목록
    @GET("/v1/ads/near/main")
    fun getNearByAdvertisementMainShopList(
        @Query("lat") latitude: Double,
        @Query("lng") longitude: Double,
        @Query("min_distance") minDistance: Int?,
        @Query("tags") tags: String?,
        @Query("is_open") isOpen: Boolean?
    ): Observable<AdvertisementWrapper>

    // 숏킷 상세 정보 조회
    @GET("/v1/ads/{ad_id}")
    fun fetchShopDetailInfo(@Path("ad_id") adId: String): Observable<AdvertisementDetail>

    // 채굴 후보 리스트 가져오기
    @POST("/v2/customer/ads/mining-candidates")
    @Headers("Content-type: application/json")
    fun getAvailableMiningList(@Body jsonObject: JsonObject): Observable<List<StayingModel>>

    /**
     * The check id fills the path segment, so Retrofit percent-encodes it before sending.
     */
    @GET("/v1/customers/alive-check/{check_id}")
    fun getAliveCheck(@Path("check_id") checkId: String): Observable<Any>

    @POST("/v1/customer/ad/granting")
    @Headers("Content-type: application/json")
    fun startMining(@Body jsonObject: JsonObject): Observable<MiningModel>

    /**
     * PATCH on the same resource as startMining. The body holds whatever JsonObject the caller
     * assembles, so this interface does not fix which fields finishing needs.
     */
    @PATCH("/v1/customer/ad/granting")
    @Headers("Content-type: application/json")
    fun finishMining(@Body jsonObject: JsonObject): Observable<MiningModel>

    /**
     * Nothing passed here identifies the user, so which profile comes back depends on what the
     * request carries, such as the cookies the client's cookie jar attaches.
     */
    @GET("/v1/customers/me")
    fun me(): Observable<UserInfo>

    // 마이페이지 > 내 포인트 조회
    @GET("/v1/customers/points")
    fun getMyPoints(@Query("month") month: String, @Query("type") type: String): Observable<MyPointResult>

    // 마이페이지 > 포인트 출금
    @FormUrlEncoded
    @POST("/v1/customers/points/withdrawal")
    fun requestWithdraw(
        @Field("name") name: String,
        @Field("bank") bank: String,
        @Field("bank_account") bank_account: String,
        @Field("point") point: Int
    ): Observable<NormalResult>

    // 마이페이지 > 초대하기
    @GET("/v1/customer/invitee-count")
    fun getInviteeCount(): Observable<InviteeCountResult>

    // 앱 버전 정보
    @GET("/app/version?service_type=customer")
    fun getVersionInfo(): Observable<AppVersionInfo>

    // 인증관련 > 비밀번호 확인
    @FormUrlEncoded
    @POST("/v1/users/password")
    fun confirmPassword(@Field("password") password: String): Observable<Any>

    // 인증관련 > 휴대폰 번호 인증
    @FormUrlEncoded
    @POST("/v1/users/auth")
    fun userAuth(
        @Field("phone_number") phoneNumber: String,
        @Field("purpose") purpose: String
    ): Observable<NormalResult>

    // 인증관련 > 비밀번호 분실
    @FormUrlEncoded
    @POST("/v1/customers/forgot-password")
    fun forgotPassword(@Field("email") email: String): Observable<NormalResult>

    // 인증관련 > 이메일중복 체크
    @FormUrlEncoded
    @POST("/v1/customers/email")
    fun emailDuplicateCheck(@Field("email") email: String): Observable<Any>

    // 내 정보 수정
    @FormUrlEncoded
    @PATCH("/v1/customers/me")
    fun changeCustomerInfo(
        @Field("email") email: String,
        @Field("name") name: String,
        @Field("old_password") oldPassword: String,
        @Field("new_password") newPassword: String
    ): Observable<UserInfo>

    /**
     * The phoneNumber argument is sent as the auth_code form field, and the PUT returns the
     * updated UserInfo. changeCustomerInfo uses PATCH on the same path for the other profile
     * fields.
     */
    @FormUrlEncoded
    @PUT("/v1/customers/me")
    fun changePhoneNumber(
        @Field("auth_code") phoneNumber: String
    ): Observable<UserInfo>

    // 매장 차단
    @PUT("/v1/customers/ban/shop")
    @FormUrlEncoded
    fun customersBlockedShopPut(@Field("shop_id") shopId: String): Observable<Any>

    // 매장 차단 해제
    @DELETE("/v1/customers/ban/shop")
    fun customersBlockedShopDelete(@Query("shop_id") shopId: String): Observable<Any>

    // 알림 > 수신 동의 현황
    @GET("/v1/users/me/agreements")
    fun agreementsStatus(): Observable<UserAlarmResult>

    // 알림 > 광고 수신 동의
    @PUT("/v1/users/me/agreements/c-marketing-notification")
    fun agreementsMarketingPut(): Observable<Any>

    // 알림 > 광고 수신 거부
    @DELETE("/v1/users/me/agreements/c-marketing-notification")
    fun agreementsMarketingDelete(): Observable<Any>

    // 알림 > 중요 업데이트
    @PUT("/v1/users/me/agreements/c-task-notification")
    fun agreementsTaskPut(): Observable<Any>

    // 알림 > 중요 업데이트
    @DELETE("/v1/users/me/agreements/c-task-notification")
    fun agreementsTaskDelete(): Observable<Any>

    // 프로필 > 계정 로그아웃
    @GET("/v1/users/sign-out")
    fun logout(): Observable<Any>

    // 기기 등록
    @FormUrlEncoded
    @POST("/app/device/register")
    fun registerCheckIn(
        @HeaderMap headers: Map<String, String>,
        @Field("adid") adid: String,
        @Field("device_id") deviceId: String,
        @Field("os_version") os_version: String,
        @Field("os_model") model: String,
        @Field("platform") platform: String = "Android"
    ): Observable<RegisterModel>

    // 방문 내역
    @GET("v1/customers/visit/shops")
    fun getVisitHistory(
        @Query("cursor") cursor: String? = null
    ): io.reactivex.Flowable<VisitHistoryResult>

    // 프로필 > 회원 탈퇴
    @DELETE("/v1/users/withdrawal")
    fun memberSecession(): Observable<Any>

    // 세션 확인
    @GET("/v1/user/session")
    fun hasSession(): Observable<Any>

    // 공지사항 목록
    @GET("/v1/notices?type=C")
    fun getNoticeList(): Observable<List<Notice>>

    // 프로필 > 문의내역
    @GET("/v3/feedbacks?type=C")
    fun getQnAList(): Observable<QnAListResult>

    // 프로필 > 자주묻는질문 (FAQ) > 키워드 목록
    @GET("/v1/customers/faq-keywords")
    fun getFAQKeywordList(): Observable<List<String>>

    // 프로필 > 자주묻는질문 (FAQ) > FAQ 목록
    @GET("/v1/customers/faq")
    fun getFAQList(@Query("keyword") keyword: String): Observable<List<FAQ>>

    // 신고
    @Multipart
    @POST("/v1/customer/ad/granting/blame")
    fun grantingBlame(
        @Part file: MultipartBody.Part,
        @Part("data") shopId: RequestBody?
    ): Observable<Any>

    // 문의하기
    @Multipart
    @POST("/v3/feedbacks")
    fun contactUs(
        @Part feedback_image: MultipartBody.Part?,
        @Part("text") text: RequestBody?,
        @Part("type") type: RequestBody?
    ): Observable<Any>

    // 이벤트 가져오기
    @GET("/v1/customers/events")
    fun getEventList(): Observable<ArrayList<Events>>

    // 리얼스텝 지역
    @GET("v1/realsteps/regions")
    fun regionsRealsteps(): Observable<RealstepRegionResult>

    @GET("/v1/customer/trial")
    fun trialMining(): Observable<Any>

    /**
     * Uses POST with form fields rather than a GET query, so the keyword and coordinates travel in
     * the request body. Results parse into the same StayingModel list type that
     * getAvailableMiningList returns.
     */
    @POST("/v2/shops")
    @FormUrlEncoded
    fun searchVisitingPlace(
        @Field("keyword") name: String,
        @Field("lat") latitude: Double,
        @Field("lng") longitude: Double
    ): Observable<List<StayingModel>>

    /**
     * cpmGranting and cpmPass post the same single ad_id field to sibling paths and parse into the
     * same CpmGrantingResult, so a caller can treat both replies alike.
     */
    @POST("/v1/customer/ad/cpm/granting")
    @FormUrlEncoded
    fun cpmGranting(@Field("ad_id") adId: String): Observable<CpmGrantingResult>

    @POST("/v1/customer/ad/cpm/pass")
    @FormUrlEncoded
    fun cpmPass(@Field("ad_id") adId: String): Observable<CpmGrantingResult>

    /**
     * Posts a log_id to the abusing path. checkAbusing reads the same path with GET and parses the
     * reply into AbusingResult.
     */
    @FormUrlEncoded
    @POST("/v1/customer/ad/granting/blame/abusing")
    fun confirmAbusing(@Field("log_id") logId: String): Observable<Any>

    @GET("/v1/customer/ad/granting/blame/abusing")
    fun checkAbusing(): Observable<AbusingResult>

    @GET("/v1/ads/mining-banners")
    fun getMiningBanners(): Observable<MiningBannerAdsResult>

    /**
     * Unlike the other methods, this returns a plain Call<ResponseBody>. Nothing is sent until the
     * caller runs execute or enqueue, and the body is a raw stream the caller must read and close.
     * The path has no leading slash, so it resolves against the base URL's path instead of
     * replacing it.
     */
    @Multipart
    @POST("v1/customer/granting/image")
    fun uploadImageFile(
        @Part file: MultipartBody.Part,
        @Part("shop_id") shopId: RequestBody
    ): Call<ResponseBody>

    /**
     * The ad id fills the path, while lat and lng go as form fields written with their toString
     * form; for example, 37.5 is sent as "37.5".
     */
    @POST("/v1/customer/ads/{ad_id}/viewcount")
    @FormUrlEncoded
    fun cpmViewCount(
        @Path("ad_id") adId: String,
        @Field("lat") lat: Double,
        @Field("lng") lng: Double
    ): Observable<Any>

    /**
     * The single argument is sent as the invitation_code form field, whatever its parameter name.
     */
    @POST("/v1/users/inviter")
    @FormUrlEncoded
    fun confirmInvitationCode(
        @Field("invitation_code") name: String
    ): Observable<Any>

    /**
     * Both fields are non-null Strings, so a Kotlin caller cannot pass null and every request
     * carries ad_id and path.
     */
    @POST("/v1/customer/installation")
    @FormUrlEncoded
    fun installPath(
        @Field("ad_id") adId: String,
        @Field("path") path: String
    ): Observable<Any>

    @GET("/v1/customers/stamps")
    fun getStampEventInfo(): Observable<StampEventResult>

    /**
     * The JSONArray is not encoded by the Gson converter. As a form field, Retrofit sends its
     * toString() output, so ids 3 and 7 arrive as the single value [3,7] rather than as repeated
     * fields.
     */
    @FormUrlEncoded
    @POST("v3/customers/feelingtag")
    fun setFeelingTags(
        @Field("point_grant_id") grantId: String,
        @Field("tag_ids") tag_ids: JSONArray
    ): Observable<Any>

    /**
     * Each element of excludeTags becomes its own exclude_tag_ids[] query pair, with the brackets
     * percent-encoded; ids a and b give two pairs. The empty-list default adds no such pair.
     */
    @GET("v3/customers/feelingtag")
    fun getShopFeelingTags(
        @Query("shop_id") shopId: String,
        @Query("exclude_tag_ids[]") excludeTags: List<String> = emptyList()
    ): Observable<FeelingTagResult>

    /**
     * Batch form of getShopFeelingTags. Every shop id becomes a repeated shop_id[] query pair, and
     * the reply is one ShopFeelingTagsResult per entry in a list. An empty list sends no shop_id
     * at all.
     */
    @GET("v2/customers/feelingtag")
    fun getShopsFeelingTags(
        @Query("shop_id[]") shopIds: List<String>
    ): Observable<List<ShopFeelingTagsResult>>

    /**
     * Each package name becomes a repeated apps[] form field beside the one check_in_id field, so
     * an empty list still sends a valid form.
     */
    @FormUrlEncoded
    @POST("v1/users/me/apps")
    fun fetchPackages(
        @Field("apps[]") apps: List<String>,
        @Field("check_in_id") checkInId: String
    ): Observable<Any>

    @GET("prod/is-examplecorp-available")
    fun isJalvaviaHoliday(): ServiceCall<HolidayResult>

    /**
     * Same path and fixed service_type query as getVersionInfo, but Gson maps the reply onto
     * Version.Result instead of AppVersionInfo. Retrofit keeps the query written into the
     * annotation and sends it unchanged.
     */
    @GET("/app/version?service_type=customer")
    fun version(): Observable<Version.Result>
}
