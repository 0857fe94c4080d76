/*
 * Parcelable slider item with all-nullable fields, plus an extension that converts it into
 * SliderData and maps its content detail to video content only when that detail is present.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize
import com.cyvedex.YoutubeVideoPlayerProject.SliderData

@Parcelize
data class SubscriptionSliderContent(
    var id: Int? = null,
    var image: String? = null,
    var description: String? = null,
    var title: String? = null,
    var content: Boolean? = null,
    var createdAt: String? = null,
    var isUnderSubscription: Boolean? = null,
    var contentDetail: ContentDetail? = null,
    var backgroundImage: String? = null,
    var url: String? = null,
    var type: String?=null,
) : Parcelable

/*For slider Data mapping*/
fun SubscriptionSliderContent.mapToSliderData(): SliderData {
    // Requires image, title and description to be non-null, because the !! operators throw
    // NullPointerException otherwise; id, url, backgroundImage and content pass through unchanged
    // as nullable values.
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
