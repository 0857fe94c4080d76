package com.cyvedex.YoutubeVideoPlayerProject.models

import com.cyvedex.YoutubeVideoPlayerProject.SeriesData

/**
 * Throws NullPointerException if id, name, image, paid, rating, cast, releaseYear or description
 * is null. isSubscribed is always true.
 */
fun SubscriptionTrendingContent.mapToSeriesData() = SeriesData(
    id = id!!,
    title = name!!,
    cover_image = image!!,
    paid = paid!!,
    rating = rating!!.toInt(),
    cast = cast!!,
    release_year = releaseYear!!,
    description = description!!,
    price = price,
    price_dollar = priceDollar,
    expire_date = expiryDate,
    wishlisted = isWishlisted,
    isSubscribed = true
)

/**
 * Unlike mapToSeriesData this never asserts non-null; a null releaseYear becomes the text "null".
 */
fun SubscriptionTrendingContent.mapToVideoContent() = VideoContent(
    id = id,
    title = title,
    category = category,
    genre = genre,
    views = views,
    paid = paid,
    exclusive = exclusive,
    description = description,
    rating = rating,
    coverImage = coverImage,
    backgroundImage = backgroundImage,
    videoIsFromYoutube = videoIsFromYoutube,
    poster = poster,
    video = video,
    price = price,
    priceDollar = priceDollar,
    expire_date = expiryDate,
    trailerUrl = trailerUrl,
    releaseYear = releaseYear.toString(),
    duration = duration,
    cast = cast,
    advertisements = advertisements,
    isSubscribed = true,
    isBought = isBought
)
