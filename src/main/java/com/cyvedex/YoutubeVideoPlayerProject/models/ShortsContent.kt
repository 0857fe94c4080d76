/*
 * Holds a parcelable record of a short-form item and converts it into a VideoContent or a
 * SeriesData. Each conversion picks its own subset of fields. Fields such as slug, detailPageUrl,
 * uniqueId, seasons and the watch statistics go into neither result.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import com.cyvedex.YoutubeVideoPlayerProject.SeriesData

@Parcelize
data class ShortsContent(
    var entity: String?=null,
    var id:Int?=null,
    var slug:String?=null,
    var detailPageUrl:String?=null,
    var paid:Boolean?=null,
    var description:String?=null,
    var rating:Float?=null,
    var price:Int?=null,
    var priceDollar:Int?=null,
    var expiryDate:String?=null,
    var releaseYear:Int?=null,
    var cast:String?=null,
    var isWishlisted:Boolean?=null,
    var unique_id:Long?=null,
    var uniqueId:Long?=null,
    var title:String?=null,
    var category:String?=null,
    var genre:String?=null,
    var views:Int?=null,
    var exclusive:Boolean?=null,
    var coverImage:String?=null,
    var poster:String?=null,
    var backgroundImage:String?=null,
    var videoIsFromYoutube:Boolean?=null,
    var watchedDuration:Int?=null,
    var averageWatchedDuration:Double?=null,
    var watchedCount:Int?=null,
    var video:String?=null,
    var trailerUrl:String?=null,
    var duration:String?=null,
    var advertisements: List<Advertisement>?=null,
    var isBought:Boolean?=null,
    var name:String?=null,
    var image:String?=null,
    var seasons:List<String>?=null,
):Parcelable

fun ShortsContent.mapToVideoContent(): VideoContent {
    // Fields are copied unchanged, nulls included, except releaseYear. Kotlin's toString on a null
    // Int gives the text "null", so a missing year becomes "null" rather than null.
    return VideoContent(
        id = id,
        title = title,
        category = category,
        genre = genre,
        views = views,
        paid = paid,
        exclusive = exclusive,
        description = description,
        rating = rating,
        coverImage = coverImage,
        backgroundImage = backgroundImage,
        videoIsFromYoutube = videoIsFromYoutube,
        poster = poster,
        video = video,
        price = price,
        priceDollar = priceDollar,
        expiryDate = expiryDate,
        trailerUrl = trailerUrl,
        releaseYear = releaseYear.toString(),
        duration = duration,
        cast = cast,
        advertisements = advertisements,
        isBought = isBought
    )
}

/**
 * rating is truncated toward zero, so 4.7 becomes 4. Price, priceDollar, expiryDate and
 * isWishlisted may stay null.
 */
fun ShortsContent.mapToSeriesData(): SeriesData {

    // Throws NullPointerException if any of the asserted fields is null.
    return SeriesData(
        id = id!!,
        name = name!!,
        image = image!!,
        paid = paid!!,
        rating = rating!!.toInt(),
        cast = cast!!,
        releaseYear = releaseYear!!,
        description = description!!,
        price = price,
        priceDollar = priceDollar,
        expiryDate = expiryDate,
        isWishlisted = isWishlisted,
    )
}
