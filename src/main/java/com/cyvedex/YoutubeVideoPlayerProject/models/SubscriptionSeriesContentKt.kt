package com.cyvedex.YoutubeVideoPlayerProject.models

import com.cyvedex.YoutubeVideoPlayerProject.SeriesData

/**
 * Throws NullPointerException if any field read with !! is null; isUnderSubscription is always
 * true for content mapped here.
 */
fun SubscriptionSeriesContent.mapToSeriesData(): SeriesData {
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
