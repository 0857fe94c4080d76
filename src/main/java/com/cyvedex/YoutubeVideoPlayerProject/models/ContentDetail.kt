package com.cyvedex.YoutubeVideoPlayerProject.models

// Helper function to convert ContentDetail to VideoContent
fun ContentDetail.mapToVideoContent(): VideoContent {
    // Arguments are positional, so their order must match the VideoContent constructor. A null
    // rating throws NullPointerException here.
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
