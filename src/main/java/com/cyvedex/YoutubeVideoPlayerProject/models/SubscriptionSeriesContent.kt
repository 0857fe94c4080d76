package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SubscriptionSeriesContent(
    var id: Int? = null,
    var name: String? = null,
    var slug: String? = null,
    var detailPageUrl: String? = null,
    var image: String? = null,
    var backgroundImage: String? = null,
    var paid: Boolean? = null,

    var rating: Int? = null,
    var cast: String? = null,
    var releaseYear: Int? = null,
    var description: String? = null,
    var price: Int? = null,
    var priceDollar: Int? = null,
    var expiryDate: String? = null,
    var isWishlisted: Boolean? = null,
    var seasons: List<String>? = null
): Parcelable
