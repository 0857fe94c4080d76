package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * An advertisement attached to a title: an image and a video URL, either of which may be absent.
 */
@Parcelize
data class Advertisement(
    var id: Int? = null,
    var image: String? = null,
    var video: String? = null
) : Parcelable
