/*
 * Parcelable model of one series in a subscription listing, with every field nullable, plus an
 * extension that converts it to SeriesData flagged as under subscription.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import com.cyvedex.YoutubeVideoPlayerProject.SeriesData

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

fun SubscriptionSeriesContent.mapToSeriesData(): SeriesData {
    // The !! calls require id, name, image, paid, rating, cast, releaseYear and description to be
    // set, or a NullPointerException is thrown; price, priceDollar, expiryDate and isWishlisted
    // pass through as nullable, while slug, detailPageUrl, backgroundImage and seasons are not
    // carried over.
    return SeriesData(
        id = this.id!!,
        name = this.name!!,
        image = this.image!!,
        paid = this.paid!!,
        rating = this.rating!!,
        cast = this.cast!!,
        releaseYear = this.releaseYear!!,
        description = this.description!!,
        price = this.price,
        priceDollar = this.priceDollar,
        expiryDate = this.expiryDate,
        isWishlisted = this.isWishlisted,
        isUnderSubscription = true
    )
}
