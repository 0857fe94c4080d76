package com.cyvedex.YoutubeVideoPlayerProject.models

import com.cyvedex.YoutubeVideoPlayerProject.SliderData

/*For slider Data mapping*/
fun SubscriptionSliderContent.mapToSliderData(): SliderData {
    // Throws NullPointerException if image, title or description is null; a null id or
    // contentDetail passes through as null.
    return SliderData(
        id = this.id,
        image = this.image!!,
        title = this.title!!,
        backgroundImage = this.backgroundImage,
        content = this.content,
        contentDetail = this.contentDetail?.mapToVideoContent(),
        description = this.description!!,
        url = this.url
    )
}
