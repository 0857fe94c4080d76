/*
 * Parcelable pairing a list of VideoContent items with their Links, so both can travel together in
 * an Intent or Bundle.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.os.Parcelable
import com.cyvedex.YoutubeVideoPlayerProject.models.Links
import com.cyvedex.YoutubeVideoPlayerProject.models.VideoContent
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Contents(
    var data: List<VideoContent>? = null,
    var links: Links? = null
): Parcelable
