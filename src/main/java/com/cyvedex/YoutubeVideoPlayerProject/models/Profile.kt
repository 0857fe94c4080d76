/*
 * Parcelable user profile in which only image may be null and every other field must be given.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Profile(
    var id: Int,
    var name: String,
    var image: String?,
    var walletBalance: String,
    var phoneNumber: String
):Parcelable
