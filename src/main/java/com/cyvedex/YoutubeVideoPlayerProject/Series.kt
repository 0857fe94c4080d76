/*
 * Parcelable series response whose fields all default to null, so an instance can be built with no
 * arguments.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.os.Parcelable
import com.cyvedex.YoutubeVideoPlayerProject.models.Links
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Series(
        var code: Int?=null,
        val data: List<SeriesData>?=null,
        val links: Links?=null,
        var status: Boolean?=null
) : Parcelable
