/*
 * Parcelable response wrapper holding a VideoContent list, a status flag and a code, each null by
 * default.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.os.Parcelable

import com.cyvedex.YoutubeVideoPlayerProject.models.VideoContent

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Meta(
    var data: List<VideoContent>? = null,
    var status: Boolean? = null,
    var code: Int? = null
):Parcelable{
}
