/*
 * Holds one tutorial's id, title, description and list of links; every field may be null, and
 * Parcelize lets the object pass through a Bundle.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Tutorial(
        var id: Int? = null,
        var title: String? = null,
        var description: String? = null,
        var links: ArrayList<String>? = null) : Parcelable
