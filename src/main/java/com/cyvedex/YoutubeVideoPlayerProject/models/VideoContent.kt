/*
 * Holds one video's metadata, pricing, media references and advertisement list as a Parcelable
 * value. Every field is a nullable var defaulting to null, so callers may fill any subset.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class VideoContent(
    var id: Int? = null,
    var title: String? = null,
    var category: String? = null,
    var genre: String? = null,
    var views: Int? = null,
    var paid: Boolean? = null,
    var exclusive: Boolean? = null,
    var description: String? = null,
    var rating: Float? = null,
    var coverImage: String? = null,
    var backgroundImage: String? = null,
    var videoIsFromYoutube: Boolean? = null,
    var poster: String? = null,
    var video: String? = null,
    var price: Int? = null,
    var priceDollar: Int? = null,
    var expiryDate: String? = null,
    var trailerUrl: String? = null,
    var releaseYear: String? = null,
    var duration: String? = null,

    var cast: String? = null,
    var advertisements: List<Advertisement>? = null,
    var isUnderSubscription: Boolean? = null,
    var isBought: Boolean? = null,
    var detailUrl: String? = null,
    var slug: String? = null,
    var isComingSoon: Boolean? = null

) : Parcelable
