/*
 * Holds one content item's details as a Parcelable whose fields are all nullable and default to
 * null, so any subset can be filled. The extension mapToVideoContent copies part of them into a
 * VideoContent. It drops entity, unique_id, uniqueId, slug, detailPageUrl, isWishlisted and
 * isBought.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ContentDetail(
    var entity: String? = null,
    var id: Int? = null,
    var unique_id: String? = null,
    var uniqueId: String? = null,
    var slug: String? = null,
    var detailPageUrl: String? = null,
    var title: String? = null,
    var category: String? = null,
    var genre: String? = null,
    var views: Int? = null,
    var paid: Boolean? = null,
    var exclusive: Boolean? = null,
    var description: String? = null,
    var rating: Float? = null,
    var coverImage: String? = null,
    var poster: String? = null,
    var backgroundImage: String? = null,
    var videoIsFromYoutube: Boolean? = null,
    var video: String? = null,
    var price: Int? = null,
    var priceDollar: Int? = null,
    var expiryDate: String? = null,
    var trailerUrl: String? = null,
    var releaseYear: String? = null,
    var duration: String? = null,
    var cast: String? = null,
    var advertisements: List<Advertisement>? = null,
    var isWishlisted: Boolean? = null,
    var isBought: Boolean? = null
) : Parcelable

// Helper function to convert ContentDetail to VideoContent
fun ContentDetail.mapToVideoContent(): VideoContent {
    // Arguments are positional, so their order must match VideoContent's constructor; poster is
    // passed after videoIsFromYoutube, not beside coverImage. rating is forced with !!, so a
    // ContentDetail whose rating is null throws NullPointerException here.
    return VideoContent(
        this.id, 
        this.title, 
        this.category, 
        this.genre,
        this.views, 
        this.paid, 
        this.exclusive,
        this.description,
        this.rating!!,
        this.coverImage,
        this.backgroundImage,
        this.videoIsFromYoutube,
        this.poster,
        this.video,
        this.price,
        this.priceDollar,
        this.expiryDate,
        this.trailerUrl,
        this.releaseYear,
        this.duration,
        this.cast,
        this.advertisements
    )
}
