/*
 * Carries one TheatreData payload, with status and code, as a Parcelable. All fields are nullable
 * and null by default.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import com.cyvedex.YoutubeVideoPlayerProject.TheatreData
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Theatre(
    var data: TheatreData? = null,
    var status: Boolean? = null,
    var code: Int? = null
): Parcelable
