/*
 * Holds one payment record with its type, gateway, price and creation time, plus optional media
 * and coupon details.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Only the last three fields have defaults, so callers must pass every other field, including the
 * nullable ones.
 */
@Parcelize
data class Statement(
    var type: String,
    var mediaId: Int?,
    var mediaType: String?,
    var mediaTitle: String?,
    var season: Int?,
    var withCoupon: Boolean?,
    var paymentGateway: String,
    var price: String,
    var createdAt: String,
    var voucherCode: String = "",
    var onOthersAccount: Boolean = false,
    var depositText: String = ""
):Parcelable
