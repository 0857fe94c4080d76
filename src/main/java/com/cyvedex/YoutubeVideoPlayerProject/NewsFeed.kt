/*
 * Parcelable response for one page of the news feed, with the items, status, code and pagination
 * links all nullable and defaulting to null.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.os.Parcelable
import com.cyvedex.YoutubeVideoPlayerProject.models.Links
import kotlinx.android.parcel.Parcelize

@Parcelize
data class NewsFeed(
    var data:List<NewsFeedData>?=null,
    var status:Boolean?=null,
    var code:Int?=null,
    var links: Links? = null
):Parcelable
