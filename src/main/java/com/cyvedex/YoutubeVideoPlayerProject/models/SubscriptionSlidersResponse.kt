/*
 * Wraps a list of slider items, with status, code, message and customCode, as a Parcelable. Every
 * field is nullable and null by default.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SubscriptionSlidersResponse(
    var data: MutableList<SubscriptionSliderContent>? = null,
    var status: Boolean? = null,
    var code: Int? = null,
    var message: String? = null,
    var customCode: String? = null

): Parcelable
