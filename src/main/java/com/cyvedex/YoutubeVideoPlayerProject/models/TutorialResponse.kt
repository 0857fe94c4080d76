/*
 * Wraps a tutorial list with links, a status flag and a code; every field defaults to null.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TutorialResponse(
        var data: List<Tutorial>? = null,
        var links: Links? = null,
        var status: Boolean? = null,
        var code: Int? = null) : Parcelable
