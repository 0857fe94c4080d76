/*
 * Wraps a nullable list of genres so the whole set can be parcelled at once.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Genre(
    var data: List<GenreData>? = null
) : Parcelable
