/*
 * Holds one genre with its contents; every field may be null and defaults to null.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GenreData(
    var id: Int? = null,
    var name: String? = null,
    var icon: String? = null,
    var contents: Contents? = null
) : Parcelable
