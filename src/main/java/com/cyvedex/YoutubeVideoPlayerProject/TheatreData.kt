/*
 * Parcelable pair of nullable lists, video contents and series, passed between screens as one
 * value.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.os.Parcelable
import com.cyvedex.YoutubeVideoPlayerProject.models.VideoContent
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TheatreData(
        var contents : List<VideoContent>? = null,
        var series : List<SeriesData>? = null
) : Parcelable
