/*
 * Holds one news feed item: a type, a title, an image list, creation and update stamps, a single
 * image, a video and two descriptions. Gson fills it by the serialized names, and Parcelable lets
 * it travel between screens in an Intent or Bundle. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them. The two timestamps are private, so they can only be
 * set through the constructors or Gson, and they are carried only inside the parcel.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NewsFeedData() : Parcelable {
    @Expose
    @SerializedName("type")
    var type: String? = null

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("images")
    var images: List<String>? = null

    @Expose
    @SerializedName("createdAt")
    private var createdAt: String? = null

    @Expose
    @SerializedName("updatedAt")
    private var updatedAt: String? = null

    @Expose
    @SerializedName("image")
    var image: String? = null

    @Expose
    @SerializedName("description")
    var description: String? = null
        private set

    @Expose
    @SerializedName("video")
    var video: String? = null
        private set

    @Expose
    @SerializedName("shortDescription")
    var shortDescription: String? = null
        private set

    /**
     * Reads back in the same order writeToParcel writes; swapping any two reads would silently put
     * one string into another field.
     */
    constructor(parcel: Parcel) : this() {
        type = parcel.readString()
        title = parcel.readString()
        // A null list written by writeStringList comes back as null here, so images may still be
        // null after a round trip.
        images = parcel.createStringArrayList()
        createdAt = parcel.readString()
        updatedAt = parcel.readString()
        image = parcel.readString()
        description = parcel.readString()
        video = parcel.readString()
        shortDescription = parcel.readString()
    }

    /**
     * Parameter order differs from the field order: video comes before image, and shortDescription
     * comes before description, so positional callers must follow this signature.
     */
    constructor(
        type: String,
        title: String,
        images: List<String>,
        createdAt: String,
        updatedAt: String,
        video: String,
        image: String,
        shortDescription: String,
        description: String
    ) : this() {
        this.type = type
        this.title = title
        this.images = images
        this.createdAt = createdAt
        this.updatedAt = updatedAt
        this.video = video
        this.image = image
        this.shortDescription = shortDescription
        this.description = description
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(title)
        dest.writeStringList(images)
        dest.writeString(createdAt)
        dest.writeString(updatedAt)
        dest.writeString(image)
        dest.writeString(description)
        dest.writeString(video)
        dest.writeString(shortDescription)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable needs a creator reachable as CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<NewsFeedData> {
        override fun createFromParcel(parcel: Parcel): NewsFeedData {
            return NewsFeedData(parcel)
        }

        override fun newArray(size: Int): Array<NewsFeedData?> {
            return arrayOfNulls(size)
        }
    }
}
