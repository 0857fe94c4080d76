/*
 * Describes the backend's HTTP API as a Retrofit interface: each method maps to one endpoint, and
 * Retrofit builds the request from the annotations and decodes the response into the declared
 * type. Every method returns an RxJava Single, which sends the request only when subscribed and
 * emits either the decoded body or an error. Calls for a logged-in user take the Authorization
 * header value as a plain string and send it unchanged, so the caller supplies the whole header
 * value. The endpoints cover sign-in and registration, catalogue browsing, payments and wallet,
 * profile, and viewing records.
 */
package com.cyvedex.YoutubeVideoPlayerProject.api

import com.cyvedex.YoutubeVideoPlayerProject.Genre
import com.cyvedex.YoutubeVideoPlayerProject.NewsFeed
import com.cyvedex.YoutubeVideoPlayerProject.Series
import com.cyvedex.YoutubeVideoPlayerProject.Slider
import com.cyvedex.YoutubeVideoPlayerProject.models.BlockDeviceResponse
import com.cyvedex.YoutubeVideoPlayerProject.models.CinecoinOptionsResponse
import com.cyvedex.YoutubeVideoPlayerProject.models.NotificationModel
import com.cyvedex.YoutubeVideoPlayerProject.models.ProfileResponse
import com.cyvedex.YoutubeVideoPlayerProject.models.Review
import com.cyvedex.YoutubeVideoPlayerProject.models.SeriesContent
import com.cyvedex.YoutubeVideoPlayerProject.models.SeriesDetailResponse
import com.cyvedex.YoutubeVideoPlayerProject.models.ShortsResponse
import com.cyvedex.YoutubeVideoPlayerProject.models.StatementResponse
import com.cyvedex.YoutubeVideoPlayerProject.models.SubscriptionPriceResponse
import com.cyvedex.YoutubeVideoPlayerProject.models.SubscriptionResponse
import com.cyvedex.YoutubeVideoPlayerProject.models.SubscriptionSeriesResponse
import com.cyvedex.YoutubeVideoPlayerProject.models.SubscriptionSlidersResponse
import com.cyvedex.YoutubeVideoPlayerProject.models.SubscriptionTrendingResponse
import com.cyvedex.YoutubeVideoPlayerProject.models.Theatre
import com.cyvedex.YoutubeVideoPlayerProject.models.TutorialResponse
import com.cyvedex.YoutubeVideoPlayerProject.models.Video
import com.cyvedex.YoutubeVideoPlayerProject.models.VideoDetailResponse
import com.cyvedex.YoutubeVideoPlayerProject.models.VotingResponse
import com.google.gson.JsonObject

import io.reactivex.Single

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * None of the paths start with a slash, so Retrofit resolves each one against the base URL of the
 * instance that creates this interface.
 */
interface ApiService {

    @Headers("Accept: application/json")
    @FormUrlEncoded
    @POST("auth/login")
    fun signin(@Query("phoneNumber") phoneNumber: String, @Field("password") pin: String): Single<JsonObject>

    /**
     * All three pins are sent as form fields, so none of them appear in the URL.
     */
    @Headers("Accept: application/json")
    @FormUrlEncoded
    @POST("auth/change-password")
    fun changePin(@Header("Authorization") token: String?, @Field("oldPassword") oldPin: String, @Field("newPassword") newPin: String, @Field("newPasswordConfirmation") confirmNewPin: String): Single<JsonObject>

    @Headers("Accept: application/json")
    @POST("auth/forgot-password")
    fun forgotPassword(@Query("phoneNumber") phoneNumber: String): Single<JsonObject>

    /**
     * Every registration value is sent as a query parameter, and the request has no body.
     */
    @Headers("Accept: application/json")
    @POST("auth/register")
    fun register(@Query("fullName") fullName: String, @Query("email") email: String, @Query("phoneNumber") contact: String, @Query("from") from: String, @Query("token") token: String): Single<JsonObject>

    @Headers("Accept: application/json")
    @POST("auth/verify-registration-code")
    fun verifyRegistrationCode(@Query("phoneNumber") phoneNumber: String, @Query("verificationCode") code: String): Single<JsonObject>

    @Headers("Accept: application/json")
    @POST("auth/resend-registration-code")
    fun resendRegistrationCode(@Query("phoneNumber") phoneNumber: String): Single<JsonObject>

    @GET("news-feed")
    fun newsFeed(@Query("page") index: Int): Single<NewsFeed>

    @GET("sliders")
    fun getSlider(): Single<Slider>

    @GET("series")
    fun getSeries(): Single<Series>

    @GET("voting/prices")
    fun getVotingPrices(): Single<VotingResponse>

    @GET("comedy-series")
    fun getComedySeries(): Single<Series>

    /**
     * The path already carries a bare query flag, so Retrofit appends the page after it; page 2
     * gives contents?free&page=2. The exclusive and latest calls below work the same way.
     */
    @GET("contents?free")
    fun getFreeVideos(@Query("page") page: Int): Single<Video>

    @GET("contents?exclusive")
    fun getExclusiveVideos(@Query("page") page: Int): Single<Video>

    @GET("contents?latest")
    fun getLatestVideos(@Query("page") page: Int): Single<Video>

    @GET("genre/{contentId}/contents")
    fun genrePagination(@Path("contentId") id: Int?, @Query("page") page: Int): Single<Video>

    @GET("genres")
    fun getGenre(): Single<Genre>

    /**
     * searchMovie and searchSeries call the same endpoint and differ only in the decoded type, so
     * the type argument must ask for results that fit that shape.
     */
    @GET("search")
    fun searchMovie(@Query("type") type: String, @Query("keyword") keyword: String): Single<Video>

    @GET("search")
    fun searchSeries(@Query("type") type: String, @Query("keyword") keyword: String): Single<Series>

    @GET("content/{contentId}/reviews")
    fun getReview(@Path("contentId") id: Int?): Single<Review>

    @GET("tutorials")
    fun getTutorials(): Single<TutorialResponse>

    @Headers("Accept: application/json")
    @POST("process-payment")
    fun processPayment(
            @Header("Authorization") token: String?,
            @Query("from") from: String,
            @Query("token") paymentToken: String,
            @Query("type") paymentFor: String?,
            @Query("coupon") coupon: String?,
            @Query("id") contentId: Int?,
            @Query("episodeId") episodeId: Int?,
            @Query("season") season: Int?,
            @Query("through") through: String? = "android",
            @Query("amount") amount: Int = 0
    ): Single<JsonObject>

    @GET("auth/is-subscribed")
    @Headers("Accept: application/json")
    fun isSubscribed(@Header("Authorization") token: String?): Single<JsonObject>

    @Headers("Accept: application/json")
    @POST("user/exists")
    fun userExists(@Header("Authorization") token: String?, @Query("phoneNumber") phoneNumber: String): Single<JsonObject>

    /**
     * The pin travels in the form body, while the payment target (type, id, season) goes in the
     * query string.
     */
    @Headers("Accept: application/json")
    @FormUrlEncoded
    @POST("wallet/verify-pin")
    fun verifyPin(@Header("Authorization") token: String?, @Field("pin") pin: String?, @Query("type") paymentFor: String?, @Query("id") contentId: Int?, @Query("season") seasonId: Int?): Single<JsonObject>

    /**
     * Here the token query parameter carries gateway data, which is separate from the
     * Authorization header.
     */
    @Headers("Accept: application/json")
    @POST("wallet/load")
    fun walletLoad(
            @Header("Authorization") token: String?,
            @Query("from") from: String,
            @Query("token") data: String,
            @Query("amount") amount: Int,
            @Query("phoneNumber") phoneNumber: String?
    ): Single<JsonObject>

    @Headers("Accept: application/json")
    @POST("verify-coupon")
    fun verifyCoupon(@Header("Authorization") token: String?, @Query("coupon") promo: String): Single<JsonObject>

    @Headers("Accept: application/json")
    @GET("content/{contentId}/is-bought")
    fun checkIsBought(@Header("Authorization") token: String?, @Path("contentId") path: Int?, @Query("type") paymentType: String): Single<JsonObject>

    /**
     * This is a GET that returns JSON from the server. platform defaults to "app", and coupon is
     * non-null, so it is sent on every call.
     */
    @GET("ccavenue/payment-url")
    @Headers("Accept: application/json")
    fun ccAvenuePayment(
            @Header("Authorization") token: String?,
            @Query("type") paymentFor: String?,
            @Query("platform") platform: String = "app",
            @Query("id") contentId: Int?,
            @Query("season") seasonId: Int?,
            @Query("episodeId") episodeId: Int?,
            @Query("coins") coins: Int?,
            @Query("phoneNumber") phoneNumber: String?,
            @Query("coupon") coupon: String,
            @Query("amount") amount: Int = 0
    ): Single<JsonObject>

    /**
     * This call has the same parameters as ccAvenuePayment except that there is no platform
     * parameter.
     */
    @GET("nabil-bank/payment-url")
    @Headers("Accept: application/json")
    fun nabilBankPayment(
            @Header("Authorization") token: String?,
            @Query("type") paymentFor: String?,
            @Query("id") contentId: Int?,
            @Query("season") seasonId: Int?,
            @Query("episodeId") episodeId: Int?,
            @Query("coins") coins: Int?,
            @Query("phoneNumber") phoneNumber: String?,
            @Query("coupon") coupon: String,
            @Query("amount") amount: Int = 0
    ): Single<JsonObject>

    /**
     * The couponCode argument is sent under the query key "token".
     */
    @Headers("Accept: application/json")
    @POST("buy-movie-via-token")
    fun buyMovieViaCoupon(@Header("Authorization") token: String?, @Query("id") contentId: Int, @Query("token") couponCode: String): Single<JsonObject>

    /**
     * Unlike its neighbours, this call sets no Accept header.
     */
    @POST("subscribe-via-token")
    fun subscribeViaToken(@Header("Authorization") token: String?, @Query("token") couponCode: String): Single<JsonObject>

    @Headers("Accept: application/json")
    @GET("profile")
    fun getProfile(@Header("Authorization") token: String?): Single<ProfileResponse>

    @Headers("Accept: application/json")
    @POST("profile/update")
    fun editProfileName(@Header("Authorization") token: String?, @Query("name") name: String): Single<JsonObject>

    /**
     * The request is a multipart body. A null image part is left out, the filename is its own
     * part, and name still goes in the query. This call decodes a ProfileResponse, while
     * editProfileName returns a raw JsonObject.
     */
    @Multipart
    @POST("profile/update")
    fun editProfileWithImage(@Header("Authorization") token: String?, @Part image: MultipartBody.Part?, @Part("filename") description: RequestBody, @Query("name") name: String): Single<ProfileResponse>

    /**
     * amount has a default but comes before slug, which has none. A caller that skips amount must
     * therefore pass slug by name, for example generateOrderId(..., phoneNumber = p, slug = s).
     */
    @POST("order-id/generate")
    fun generateOrderId(@Header("Authorization") token: String?,
                        @Query("type") paymentFor: String,
                        @Query("platform") platform: String,
                        @Query("coupon") coupon: String,
                        @Query("gateway") gateway: String,
                        @Query("cine_coins") cineCoins: Int?,
                        @Query("phone_number") phoneNumber: String?,
                        @Query("amount") amount: Int = 0,
                        @Query("slug") slug: String?): Single<JsonObject>

    /**
     * This records a gateway's outcome for an order. orderId may be null, and a null value drops
     * the parameter.
     */
    @POST("payment-status/store")
    fun storePaymentStatus(
            @Header("Authorization") token: String?,
            @Query("gateway") gateway: String,
            @Query("orderId") orderId: String?,
            @Query("status") status: String
    ): Single<JsonObject>

    /**
     * Both values are required ints, so each call always sends both parameters.
     */
    @POST("save-watched-duration")
    fun saveWatchedDuration(@Header("Authorization") token: String?,
                            @Query("mediaId") mediaId: Int,
                            @Query("watchedDuration") watchedDuration: Int): Single<JsonObject>

    @GET("content/{contentId}")
    @Headers("Accept: application/json")
    fun getContentDetail(@Header("Authorization") token: String?, @Path("contentId") movieId: Int?): Single<VideoDetailResponse>

    @GET("oauth/cine-coins/options")
    fun getCinecoinOptions(): Single<CinecoinOptionsResponse>

    /**
     * A null fromDate or toDate is dropped from the query, and page is 0 unless given.
     */
    @GET("statements")
    @Headers("Accept: application/json")
    fun getStatements(@Header("Authorization") token: String?, @Query("fromDate") fromDate: String?, @Query("toDate") toDate: String?, @Query("page") page: Int = 0): Single<StatementResponse>

    /**
     * Two different tokens are involved here. The Authorization header authenticates the user, and
     * the token query parameter carries the device token being saved.
     */
    @POST("save-device-token")
    fun saveDeviceToken(@Header("Authorization") token: String?, @Query("token") fcmToken: String?, @Query("from") from: String?): Single<JsonObject>

    @GET("notifications")
    fun getNotification(): Single<NotificationModel>

    @POST("paytm-checksum")
    fun paytmCheckSum(@Header("Authorization") token: String?, @Query("amount") amount: Int?): Single<JsonObject>

    //video log update
    @POST("video-access-log/update")
    fun videoAccessLogUpdate(@Header("Authorization") token: String?, @Query("id") videoLogId: Int, @Query("status") status: String, @Query("errorMessage") errorMessage: String?): Single<JsonObject>

    @GET("series/{seriesId}/contents")
    @Headers("Accept: application/json")
    fun getSeriesContent(
            @Header("Authorization") token: String?, @Path("seriesId") seriesId: Int?
    ): Single<SeriesContent>

    /**
     * The path has two segments, so both seriesId and season are substituted, and episodeId is
     * always sent as a query parameter.
     */
    @GET("series/{seriesId}/season/{season}/is-bought")
    @Headers("Accept: application/json")
    fun checkIsSeasonBought(
            @Header("Authorization") token: String?, @Path("seriesId") seriesId: Int?, @Path("season") season: Int, @Query("episodeId") episodeId: Int
    ): Single<JsonObject>

    /**
     * The Authorization header is optional in the type; if token is null, Retrofit omits the
     * header.
     */
    @GET("series/{seriesId}")
    @Headers("Accept: application/json")
    fun getSeriesDetail(
            @Header("Authorization") token: String?, @Path("seriesId") seriesId: Int?
    ): Single<SeriesDetailResponse>

    @Headers("Accept: application/json")
    @POST("auth/logout")
    fun logout(@Header("Authorization") token: String?): Single<JsonObject>

    @GET("subscription")
    fun getSubscription(): Single<SubscriptionPriceResponse>


    /**
     * deviceType defaults to "android", so callers normally pass no argument.
     */
    @GET("block-device")
    fun getIsDeviceBlocked(@Query("deviceType") deviceType: String = "android"): Single<BlockDeviceResponse>

    /**
     * rating is a Float, and when it is null the rating parameter is not sent.
     */
    @POST("content/{contentId}/rate")
    fun rate(@Header("Authorization") token: String?, @Path("contentId") contentId: Int?, @Query("rating") rating: Float?): Single<JsonObject>

    /**
     * Unlike the other calls, this one sends the number under the query key "phone" rather than
     * "phoneNumber".
     */
    @POST("wallet/max-coins-reached")
    fun isMaxCoinReached(@Header("Authorization") token: String?, @Query("phone") phoneNumber: String, @Query("coins") queryCoin: Int): Single<JsonObject>

    @GET("short-movies")
    fun getShorts(@Header("Authorization") token: String?): Single<ShortsResponse>

    @GET("subscription-trending")
    fun getSubscriptionTrending(@Header("Authorization") token: String?): Single<SubscriptionTrendingResponse>

    @GET("subscription-sliders")
    fun getSubscriptionSliders(@Header("Authorization") token: String?): Single<SubscriptionSlidersResponse>

    /**
     * This calls the same endpoint as getSubscriptionContentsPagination but sends no page
     * parameter.
     */
    @GET("subscription-contents")
    fun getSubscriptionContents(@Header("Authorization") token: String?): Single<SubscriptionResponse>

    @GET("subscription-contents")
    fun getSubscriptionContentsPagination(@Header("Authorization") token: String?, @Query("page") page: Int): Single<SubscriptionResponse>

    @GET("subscription-series")
    fun getSubscriptionSeries(@Header("Authorization") token: String?): Single<SubscriptionSeriesResponse>

    /**
     * Although the endpoint is my-orders, the body is decoded as a Theatre.
     */
    @GET("my-orders")
    @Headers("Accept: application/json")
    fun myOrders(
            @Header("Authorization") token: String?
    ): Single<Theatre>

}
