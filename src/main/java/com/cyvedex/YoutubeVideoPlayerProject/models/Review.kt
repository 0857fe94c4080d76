/*
 * Parcelable wrapper around a nullable list of ReviewData entries, null unless supplied.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Review(
    var data: List<ReviewData>? = null
):Parcelable
