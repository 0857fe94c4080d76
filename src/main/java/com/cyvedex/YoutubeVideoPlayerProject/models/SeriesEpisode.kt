/*
 * Describes one season; number and episodes default to null, but paid and isBought have no
 * default.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import com.cyvedex.YoutubeVideoPlayerProject.Episode
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SeriesEpisode(
    var season: Int? = null,
    var paid: Boolean,
    var isBought: Boolean,
    var episodes: List<Episode>? = null,
) : Parcelable
