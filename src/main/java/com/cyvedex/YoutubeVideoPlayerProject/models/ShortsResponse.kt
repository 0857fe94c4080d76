/*
 * Carries a ShortsContent list together with status, code and message fields.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Every field is nullable and defaults to null.
 */
@Parcelize
data class ShortsResponse(
    var data: List<ShortsContent>? = null,
    var status: Boolean? = null,
    var code: Int? = null,
    var message: String? = null,
    var customCode: String? = null
):Parcelable
