/*
 * Groups a series' per-season episode lists with a season count, status flag and code.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SeriesContent(
    var data: List<SeriesEpisode>? = null,
    var seasonCount: Int? = null,
    var status: Boolean? = null,
    var code: Int? = null,
):Parcelable
