/*
 * Parcelable record of one notification, with title, body and createdAt all nullable and
 * defaulting to null.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class NotificationData(
    var title: String? = null,
    var body: String? = null,
    var createdAt: String? = null
):Parcelable
