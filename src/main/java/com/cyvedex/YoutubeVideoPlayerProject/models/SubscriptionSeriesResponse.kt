/*
 * Parcelable response holding a list of series content plus links, status and code, all nullable
 * and defaulting to null.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class SubscriptionSeriesResponse(
    var `data`: List<SubscriptionSeriesContent>? = null,
    var links: Links? = null,
    var status: Boolean? = null,
    var code: Int? = null
) : Parcelable
