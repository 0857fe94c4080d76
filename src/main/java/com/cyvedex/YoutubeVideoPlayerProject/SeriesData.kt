/*
 * Mutable series record, made Parcelable by @Parcelize so it can travel in an Intent or Bundle.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The trailing nullable fields default to null, so callers may omit them.
 */
@Parcelize
data class SeriesData(
    var id: Int,
    var name: String,
    var image: String,
    var paid: Boolean,
    var rating: Int,
    var cast: String,
    var releaseYear: Int,
    var description: String,
    var price: Int? = null,
    var priceDollar: Int? = null,
    var expiryDate: String? = null,
    var isWishlisted: Boolean? = null,
    var isUnderSubscription: Boolean? = null
) : Parcelable
