/*
 * Parcelable wrapper around a nullable list of notification records, null unless supplied.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class NotificationModel(
    var data: List<NotificationData>? = null
):Parcelable
