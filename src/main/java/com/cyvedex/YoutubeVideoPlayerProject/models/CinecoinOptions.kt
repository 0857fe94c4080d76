/*
 * Immutable Parcelable pairing a coin count with its integer price.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class CinecoinOptions(
    val coins: Int,
    val price: Int
) : Parcelable
