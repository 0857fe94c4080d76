package com.cyvedex.YoutubeVideoPlayerProject.models

import com.cyvedex.YoutubeVideoPlayerProject.SeriesData

/**
 * Always marks the result as a shorts video. A null releaseYear becomes the text "null" here, not
 * a null string.
 */
fun ShortsContent.mapToVideoContent(): VideoContent {
    return VideoContent(
        id = id,
        title = title,
        type = category,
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
        expiryDate = expiryDate,
        trailerUrl = trailerUrl,
        releaseYear = releaseYear.toString(),
        duration = duration,
        cast = cast,
        advertisements = advertisements,
        isShortsVideo = true,
        isBought = isBought
    )
}

fun ShortsContent.mapToSeriesData(): SeriesData {

    // Throws NullPointerException if any of the asserted fields is null. isBought is always true
    // here, whatever the source holds.
    return SeriesData(
        id = id!!,
        name = name!!,
        image = image!!,
        paid = paid!!,
        rating = rating!!.toInt(),
        cast = cast!!,
        releaseYear = releaseYear!!,
        description = description!!,
        price = price,
        priceDollar = priceDollar,
        expiryDate = expiryDate,
        isWishlisted = isWishlisted,
        isBought = true
    )
}
