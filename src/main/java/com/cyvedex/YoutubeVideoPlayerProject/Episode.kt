/*
 * Holds one episode's details, its series, video source and optional advertisements, as a
 * Parcelable for passing between Android components.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.os.Parcelable
import com.cyvedex.YoutubeVideoPlayerProject.models.Advertisement
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes the parcel code, so Series and Advertisement must be parcelable too.
 */
@Parcelize
data class Episode(
    var id: Int,
    var title: String,
    var views: Int,
    var exclusive: Boolean,
    var description: String,
    var rating: Int,
    var poster: String,
    var paid: Boolean,
    var paidNew: Boolean,
    var videoIsFromYoutube: Boolean,
    var video: String,
    var videoNew: String,
    var series: Series,
    var duration: String,
    var advertisements: List<Advertisement>? = null
) : Parcelable
