/*
 * Parcelable model of one subscription content item, plus an extension that converts it into a
 * VideoContent. Every property is nullable and defaults to null, so an instance can be built from
 * any subset of fields. The conversion copies most fields one to one, always sets the subscription
 * flag on, and leaves out the fields it does not pass.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * uniqueId and unique_id are two independent properties, and mapToVideoContent reads neither of
 * them.
 */
@Parcelize
data class SubscriptionContent(
    val advertisements: List<Advertisement>? = null,
    val backgroundImage: String? = null,
    val cast: String? = null,
    val category: String? = null,
    val coverImage: String? = null,
    val description: String? = null,
    val detailPageUrl: String? = null,
    val duration: String? = null,
    val exclusive: Boolean? = null,
    val expiryDate: String? = null,
    val genre: String? = null,
    val id: Int? = null,
    val isBought: Boolean? = null,
    val isWishlisted: Boolean? = null,
    val paid: Boolean? = null,
    val poster: String? = null,
    val price: Int? = null,
    val priceDollar: Int? = null,
    val rating: Double? = null,
    val releaseYear: String? = null,
    val slug: String? = null,
    val title: String? = null,
    val trailerUrl: String? = null,
    val uniqueId: String? = null,
    val unique_id: String? = null,
    val video: String? = null,
    val videoIsFromYoutube: Boolean? = null,
    val views: Int? = null,
    val watchedCount: Int? = null,
    val watchedDuration: Int? = null
) : Parcelable

/**
 * Builds a VideoContent from this item. rating must be non-null here because it is asserted before
 * the Double-to-Float conversion; for example, 4.5 becomes 4.5f.
 */
fun SubscriptionContent.mapToVideoContent() : VideoContent {
    // isUnderSubscription is true whatever the input. slug, detailPageUrl, isWishlisted, both
    // unique ids, watchedCount and watchedDuration are not passed on.
    return VideoContent(
        id = this.id,
        title = this.title,
        category = this.category,
        genre = this.genre,
        views = this.views,
        paid = this.paid,
        exclusive = this.exclusive,
        description = this.description,
        rating = this.rating!!.toFloat(),
        coverImage = this.coverImage,
        backgroundImage = this.backgroundImage,
        videoIsFromYoutube = this.videoIsFromYoutube,
        poster = this.poster,
        video = this.video,
        price = this.price,
        priceDollar = this.priceDollar,
        expiryDate = this.expiryDate,
        trailerUrl = this.trailerUrl,
        releaseYear = this.releaseYear,
        duration = this.duration,
        cast = this.cast,
        advertisements = this.advertisements,
        isUnderSubscription = true,
        isBought = this.isBought
    )
}
