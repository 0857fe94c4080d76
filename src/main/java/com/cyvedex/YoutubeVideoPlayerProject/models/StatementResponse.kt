/*
 * Parcelable response carrying Statement items, a status flag, a code and optional Links.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class StatementResponse(
    var data: List<Statement>,
    var status: Boolean,
    var code: Int,
    var links: Links? = null
) : Parcelable
