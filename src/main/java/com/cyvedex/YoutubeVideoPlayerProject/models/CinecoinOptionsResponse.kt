/*
 * Parcelable reply holding a list of CinecoinOptions plus message, status and code, all nullable
 * and defaulting to null.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class CinecoinOptionsResponse(
    var data: List<CinecoinOptions>? = null,
    var message: String? = null,
    var status: Boolean? = null,
    var code: Int? = null
) : Parcelable
