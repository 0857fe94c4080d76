/*
 * Parcelable reply with status, message, numeric code and a blockStatus flag, all mutable.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class BlockDeviceResponse (
    var status: Boolean,
    var message: String,
    var code: Int,
    var blockStatus: Boolean
): Parcelable
