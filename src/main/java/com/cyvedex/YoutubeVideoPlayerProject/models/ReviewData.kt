/*
 * Holds one review's image, title, description, reviewer and rating, each nullable and defaulting
 * to null.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ReviewData(
    var image: String? = null,
    var title: String? = null,
    var description: String? = null,
    var reviewedBy: String? = null,
    var rating: Int? = null,
) : Parcelable
