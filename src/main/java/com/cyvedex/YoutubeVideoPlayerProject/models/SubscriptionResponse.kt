/*
 * Parcelable holder for a subscription list reply: SubscriptionContent items plus Links and status
 * fields, all nullable and null by default.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SubscriptionResponse(
    var data : List<SubscriptionContent>? = null,
    var links: Links? = null,
    var status: Boolean? = null,
    var code: Int? = null,
    var message: String? = null,
    var customCode: String? = null,

    ): Parcelable
