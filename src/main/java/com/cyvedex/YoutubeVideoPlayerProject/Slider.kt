/*
 * Parcelable wrapper of SliderData items plus a code and status, all nullable and defaulting to
 * null.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Slider(
    var data: List<SliderData>? = null,
    var code: Int? = null,
    var status: Boolean? = null
) : Parcelable
