/*
 * Carries a list of video contents plus status, code and links; every field defaults to null.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Video(
        var data: List<VideoContent>? = null,
        var status: Boolean? = null,
        var code: Int? = null,
        var links: Links? = null) : Parcelable
