/*
 * Parcelable subscription price with a name, rupee and dollar amounts, and start and end dates,
 * all optional.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SubscriptionPrice(
    var name: String? = null,
    var price: Int? = null,
    var priceDollar: Int? = null,
    var endDate: String? = null,
    var startDate: String? = null
) : Parcelable
