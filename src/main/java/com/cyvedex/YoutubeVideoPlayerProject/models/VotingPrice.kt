/*
 * Parcelable voting option holding a product id, name, integer amount, vote count and display
 * string; every field is mutable.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class VotingPrice(
    var productId: String,
    var name: String,
    var amount: Int,
    var votes: Int,
    var displayAmount: String
) : Parcelable
