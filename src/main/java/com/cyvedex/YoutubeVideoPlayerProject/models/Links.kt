package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Data class for pagination links
 */
@Parcelize
data class Links(
    var first: String? = null,
    var next: String? = null
) : Parcelable
