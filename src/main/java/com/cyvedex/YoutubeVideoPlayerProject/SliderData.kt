/*
 * Holds one slider entry as a Parcelable set of nullable fields for passing in an Intent or
 * Bundle; the nested VideoContent must be Parcelable too.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.os.Parcelable
import com.cyvedex.YoutubeVideoPlayerProject.models.VideoContent
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SliderData(
    var id : Int? = null,
    var image : String? = null,
    var coverImage : String? = null,
    var backgroundImage : String? = null,
    var title : String? = null,
    var content : Boolean?= null,
    var contentDetail : VideoContent? = null,
    var description : String? = null,
    var url : String? = null
):Parcelable
