/*
 * Wraps a single SeriesData in a nullable data field, null by default.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import com.cyvedex.YoutubeVideoPlayerProject.SeriesData
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SeriesDetailResponse(
    var data: SeriesData? = null
) : Parcelable
