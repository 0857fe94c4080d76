/*
 * Parcelable response pairing a required profile with status, code, customCode, message and
 * error_description, none of them nullable.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ProfileResponse(
    var data: Profile,
    var status: Boolean,
    var code: Int,
    var customCode: String,
    var message: String,
    var error_description: String
):Parcelable
