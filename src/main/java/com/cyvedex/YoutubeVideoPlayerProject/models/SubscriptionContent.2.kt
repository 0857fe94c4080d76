package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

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
