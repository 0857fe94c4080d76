/*
 * Parcelable response wrapping one required SubscriptionPrice with status, code, and optional
 * message and customCode.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SubscriptionPriceResponse(
    var data: SubscriptionPrice,
    var status: Boolean,
    var code: Int,
    var message: String? = null,
    var customCode: String? = null
) : Parcelable
