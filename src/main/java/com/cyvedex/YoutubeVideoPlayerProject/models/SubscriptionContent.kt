package com.cyvedex.YoutubeVideoPlayerProject.models

/**
 * Always sets isSubscriptionContent to true, so mapped items can be told apart from other
 * VideoContent.
 */
fun SubscriptionContent.mapToVideoContent() : VideoContent {
    // Throws NullPointerException when rating is null, because it is forced before conversion to
    // Float.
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
        cover_image = this.coverImage,
        background_image = this.backgroundImage,
        video_is_from_youtube = this.videoIsFromYoutube,
        poster = this.poster,
        video = this.video,
        price = this.price,
        price_dollar = this.priceDollar,
        expiry_date = this.expiryDate,
        trailer_url = this.trailerUrl,
        release_year = this.releaseYear,
        duration = this.duration,
        cast = this.cast,
        advertisements = this.advertisements,
        isSubscriptionContent = true,
        isBought = this.isBought
    )
}
