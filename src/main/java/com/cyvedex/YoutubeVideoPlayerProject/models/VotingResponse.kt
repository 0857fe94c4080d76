/*
 * Parcelable voting reply that pairs status, code and message with a list of VotingPrice options,
 * a banner image and error fields.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Every field defaults to null, so any field left out at construction stays null.
 */
@Parcelize
data class VotingResponse(
    var status: Boolean? = null,
    var code: Int? = null,
    var message: String? = null,
    var data: List<VotingPrice>? = null,
    var bannerImage: String? = null,
    var error: String? = null,
    var error_description: String? = null,
    var customCode: String? = null
) : Parcelable
