/*
 * Carries a single video content, not a list, along with links, status and code, all nullable.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class VideoDetailResponse(
        var data: VideoContent? = null,
        var links: Links? = null,
        var status: Boolean? = null,
        var code: Int? = null) : Parcelable
