package com.cyvedex.YoutubeVideoPlayerProject.utility

import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.esewa.android.sdk.payment.ESewaConfiguration
import com.paypal.android.sdk.payments.PayPalConfiguration

/**
 * Preference keys (all stored in the preferences file named preferenceName) and the payment
 * gateway settings. The gateway credentials are placeholders; the real ones are not in the source.
 */
object Const {
    const val preferenceName = "CinemagharPreferences"

    // Session and user
    const val ACCESS_TOKEN = "accessToken"
    const val IS_LOGGED_IN = "isLoggedIn"
    const val USER_ID = "userId"
    /** Also the field name of the user's unique id in the login and verification replies. */
    const val USER_UNIQUE_ID = "uniqueId"
    const val USER_PHONE_NUMBER = "userPhoneNumber"
    const val fullname = "fullname"
    const val WALLET_BALLANCE = "walletBalance"
    const val FIRST_TIME_LOADED = "firstTimeLoaded"
    const val LANGUAGE_PREFERENCE = "languagePreference"
    const val PUSH_NOTIFICATION_TOGGLE = "pushNotificationToggle"
    const val COUNTRY_CODE_VALUE = "countryCodeValue"
    const val SCREEN_WIDTH = "screenWidth"
    const val SCREEN_HEIGHT = "screenHeight"

    // Subscription
    const val IS_SUBSCRIBED = "isSubscribed"
    const val SUBSCRIPTION_ENDED = "subscriptionEnded"
    const val SUBSCRIPTION_END_DATE = "subscriptionEndDate"
    const val SUBSCRIPTION_NAME = "subscriptionName"
    const val SUBSCRIPTION_PRICE = "subscriptionPrice"
    const val SUBSCRIPTION_PRICE_DOLLAR = "subscriptionPriceDollar"

    // The item being played or bought
    const val CURRENT_PLAYING_VIDEO_ID = "currentPlayingVideoId"
    const val CURRENT_PLAYING_EPISODE_ID = "currentPlayingEpisodeId"
    const val CURRENT_PLAYING_SEASON_ID = "currentPlayingSeasonId"
    const val CURRENT_PLAYING_VIDEO_NAME = "currentPlayingVideoName"
    const val CURRENT_PLAYING_VIDEO_URL = "currentPlayingVideoUrl"
    const val CURRENT_PLAYING_VIDEO_POSTER = "currentPlayingVideoPoster"
    const val CURRENT_PLAYING_VIDEO_TYPE = "currentPlayingVideoType"
    const val CURRENT_PLAYING_VIDEO_PRICE = "currentPlayingVideoPrice"
    const val CURRENT_PLAYING_VIDEO_NEPALI_PRICE = "currentPlayingVideoNepaliPrice"
    const val CURRENT_PLAYING_VIDEO_DETAIL_PAGE_URL = "currentPlayingVideoDetailPageUrl"
    const val CURRENT_PLAYING_VIDEO_SLUG = "currentPlayingVideoSlug"
    const val IS_RATED = "isRated"
    const val IS_COMING_SOON = "isComingSoon"
    const val ADVERTISEMENT_IMAGE = "advertisementImage"
    const val ADVERTISEMENT_VIDEO = "advertisementVideo"

    // Pages on the app's own server, under the API base URL (see ApiClient)
    val voteCouponRedeemUrl: String
        get() = ApiClient.baseUrl + "voting/redeem-coupon"

    // IME Pay: the merchant's recording and delivery URLs are on the app's own server.
    // Merchant code and module are placeholders (the code may have at most 9 characters).
    const val IME_MERCHANT_CODE = "MERCHANT"
    const val IME_MODULE = "MODULE"
    val IME_INITIATE_PAYMENT_URL: String
        get() = ApiClient.baseUrl + "ime-pay/initiate"
    val IME_DELIVARY_URL: String
        get() = ApiClient.baseUrl + "ime-pay/delivery"

    // Khalti
    const val khaltiPublicKey = "KHALTI_PUBLIC_KEY_PLACEHOLDER"

    // eSewa, test environment with placeholder credentials
    private const val ESEWA_CLIENT_ID = "ESEWA_CLIENT_ID_PLACEHOLDER"
    private const val ESEWA_SECRET_KEY = "ESEWA_SECRET_KEY_PLACEHOLDER"
    val eSewaConfiguration: ESewaConfiguration = ESewaConfiguration()
        .clientId(ESEWA_CLIENT_ID)
        .secretKey(ESEWA_SECRET_KEY)
        .environment(ESewaConfiguration.ENVIRONMENT_TEST)

    // PayPal: the sandbox environment with a placeholder client id, so no real payment is
    // approved and nothing is approved without going through PayPal.
    private const val PAYPAL_CLIENT_ID = "PAYPAL_CLIENT_ID_PLACEHOLDER"
    // Built on first use: PayPalConfiguration looks up card.io's classes, and reading another
    // value of Const must not depend on them.
    val payPalConfig: PayPalConfiguration by lazy {
        PayPalConfiguration()
            .environment(PayPalConfiguration.ENVIRONMENT_SANDBOX)
            .clientId(PAYPAL_CLIENT_ID)
    }
}
