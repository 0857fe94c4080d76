/*
 * Feeds a RecyclerView with video cards plus an optional trailing loading row shown while more
 * items are fetched. The list passed in is kept as mutableMovieList only when it is a MutableList,
 * and all counts, lookups and insertions go through that same object, so videoList and
 * mutableMovieList see the same contents. A paging caller calls addLoadingFooter before a fetch,
 * which appends a blank VideoContent and marks the last position as LOADING, then calls
 * removeLoadingFooter and addAll with the results. The type string picks the card layout, its
 * width and colours, and which screen a tap opens.
 */
package com.cyvedex.YoutubeVideoPlayerProject.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.cyvedex.YoutubeVideoPlayerProject.GoldActivity
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.cyvedex.YoutubeVideoPlayerProject.VideoDetailActivity
import com.cyvedex.YoutubeVideoPlayerProject.models.VideoContent

class RecyclerViewAdapter(internal var videoList: List<VideoContent>?, val context: Context,
                          var type: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Only set when the given list is actually mutable
    var mutableMovieList: MutableList<VideoContent>? = videoList as? MutableList<VideoContent>
    /**
     * When true, the last list position is drawn as the loading row instead of a video card;
     * addLoadingFooter and removeLoadingFooter switch it together with the placeholder entry.
     */
    var isLoadingAdded = false
    private var ITEM = 0
    private val LOADING = 1

    /**
     * Dispatches by view type: a LOADING row needs no data, while an ITEM row binds the entry at
     * the same position.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == ITEM) {
            val itemHolder = viewHolder as ItemViewHolder
            itemHolder.onBind(mutableMovieList?.get(position))

        } else if (viewType == LOADING) {
            val loadingViewHolder = viewHolder as LoadingViewHolder
            loadingViewHolder.onBind()
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == LOADING) createLoadingViewHolder(viewGroup) else createItemViewHolder(viewGroup)
    }

    /**
     * genre and theatre use the grid card layout; every other type uses the exclusive card layout,
     * which onBind also resizes to the screen width.
     */
    private fun createItemViewHolder(viewGroup: ViewGroup?): RecyclerView.ViewHolder {
        val holder: ItemViewHolder
        holder = if (type == "genre" || type == "theatre") {
            val view = LayoutInflater.from(viewGroup?.context).inflate(R.layout.genre_grid_video_layout, viewGroup, false)
            ItemViewHolder(view, type)
        } else {
            val view = LayoutInflater.from(viewGroup?.context).inflate(R.layout.exclusive_video_layout, viewGroup, false)
            ItemViewHolder(view, type)
        }
        return holder
    }

    private fun createLoadingViewHolder(viewGroup: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup?.context).inflate(R.layout.item_progress, viewGroup, false)
        return LoadingViewHolder(view)
    }

    class ItemViewHolder(itemView: View, val type: String) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun onBind(videoContent: VideoContent?) {
            val imageView: ImageView = itemView.findViewById(R.id.image)
            val rating: TextView = itemView.findViewById(R.id.rating)
            val videoType: TextView = itemView.findViewById(R.id.type)
            val options = RequestOptions()
                    .transforms(CenterCrop(), RoundedCorners(16))
                    .placeholder(R.drawable.placeholder_cell)
            Glide.with(itemView.context).load(videoContent!!.poster).apply(options).into(imageView)
            // A zero rating prints as 0/5 instead of the float's 0.0; any other value keeps its
            // decimal, so 3.5 gives 3.5/5.
            rating.text = if (videoContent.rating == 0.0f) "0/5" else """${videoContent.rating}/5"""
            // genre cards get white rating text, and theatre cards keep the layout's own sizing.
            // Every other type is sized from the screen: a 1080-pixel-wide display gives 1080 /
            // 3.2 = 337.5, truncated to 337 pixels.
            if (type == "genre") {
                rating.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorWhite))
            } else if (type != "theatre") {
                val displayMetrics = DisplayMetrics()
                (itemView.context as Activity).windowManager
                        .defaultDisplay.getMetrics(displayMetrics)
                itemView.layoutParams.width = (displayMetrics.widthPixels / 3.2).toInt()
            }
            videoType.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorWhite))
            // Order matters here. A paid item under subscription skips the price branch and gets
            // the gold label. Only paid items outside a subscription show a red price, which is
            // the stored price divided by 100, so 15000 becomes 150.
            if (videoContent.paid!! && !videoContent.isUnderSubscription!!) {
                videoType.text = "NRs. " + videoContent.price!! / 100
                videoType.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorRed))
            } else {
                if ((videoContent.isUnderSubscription == true)) {
                    videoType.text = itemView.context.resources.getString(R.string.goldContent)
                    videoType.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.subscriptionGold))
                } else {
                    videoType.text = "Free"
                    videoType.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorGreen))
                }
            }
            // A tap passes the whole item to the next screen in a bundle stored under myBundle,
            // with the key sliderData. gold cards open GoldActivity and all others open
            // VideoDetailActivity. FLAG_ACTIVITY_NEW_TASK lets the start work from a context that
            // is not an Activity.
            itemView.setOnClickListener {
                val bundle = Bundle()
                val i: Intent = if (type == "gold") {
                    Intent(itemView.context, GoldActivity::class.java)
                } else {
                    Intent(itemView.context, VideoDetailActivity::class.java)
                }
                bundle.putParcelable("sliderData", videoContent)
                i.putExtra("myBundle", bundle)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                itemView.context.startActivity(i)
            }
        }
    }

    /**
     * Only the last position can be LOADING, and only while isLoadingAdded is set; with three
     * entries and the flag on, position 2 is the loading row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == mutableMovieList!!.size - 1 && isLoadingAdded) LOADING else ITEM
    }

    /**
     * Appends to the shared list and notifies the new index; videoList is the same object as
     * mutableMovieList, so its size already counts the new entry.
     */
    fun addLoadingItem(videoContent: VideoContent) {
        mutableMovieList!!.add(videoContent)
        notifyItemInserted(videoList!!.size - 1)
    }

    fun getItem(position: Int): VideoContent {
        return mutableMovieList!![position]
    }

    override fun getItemCount(): Int {
        return mutableMovieList?.size!!
    }

    /**
     * Removes every entry; no notify call is made here.
     */
    fun clearData(){
        mutableMovieList!!.clear()
    }

    /**
     * Inserts one entry at a time, so each one gets its own notifyItemInserted.
     */
    fun addAll(newMovieList: List<VideoContent>) {
        for (result in newMovieList) {
            addLoadingItem(result)
        }
    }


    /**
     * Sets the flag before inserting the blank VideoContent, so the new last position is already
     * typed LOADING when the RecyclerView asks for its view type.
     */
    fun addLoadingFooter() {
        isLoadingAdded = true
        addLoadingItem(VideoContent())
    }

    /**
     * Clears the flag and drops the last entry, which is the blank placeholder as long as nothing
     * was appended after addLoadingFooter.
     */
    fun removeLoadingFooter() {
        isLoadingAdded = false
        val position = mutableMovieList!!.size - 1
        getItem(position)?.let {
            mutableMovieList!!.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Has nothing to bind; the progress layout shows itself.
     */
    class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBind() {}

    }
}
