/*
 * Feeds a RecyclerView with video cards and an optional progress row at the end for paged loading.
 * Pages are appended through addAll. addLoadingFooter appends an empty VideoContent and sets
 * isLoadingAdded, so getItemViewType reports the last position as LOADING, and removeLoadingFooter
 * drops that last entry again. Every change goes through mutableMovieList, which is the same list
 * object as videoList when the given list is mutable, so getItemCount sees each addition and
 * removal. Tapping a card opens VideoDetailActivity with that VideoContent.
 */
package com.cyvedex.YoutubeVideoPlayerProject.adapter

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

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.cyvedex.YoutubeVideoPlayerProject.VideoDetailActivity
import com.cyvedex.YoutubeVideoPlayerProject.models.VideoContent

class GoldRecyclerViewAdapter(
    private var videoList: List<VideoContent>?,
    val context: Context
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type codes: 1 marks the progress row and 0 marks a normal video card.
     */
    private val LOADING = 1
    private var ITEM = 0
    var isLoadingAdded = false
    /**
     * as? gives back the same object when the list is mutable, or null for a read-only list, in
     * which case every later !! on this field throws.
     */
    var mutableMovieList: MutableList<VideoContent>? = videoList as? MutableList<VideoContent>
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == LOADING) createLoadingViewHolder(parent) else
            createItemViewHolder(parent)
    }

    private fun createItemViewHolder(parent: ViewGroup): ItemViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.gold_video_layout, parent, false)
        return ItemViewHolder(view)
    }

    private fun createLoadingViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_progress, parent, false)
        return LoadingViewHolder(view)
    }

    /**
     * The entries are appended after the current last one, so the footer should be removed first.
     * Otherwise the empty placeholder stays mid-list and is bound as a normal card.
     */
    fun addAll(newMovieList: List<VideoContent>) {
        for (content in newMovieList) {
            addLoadingItem(content)
        }
    }

    fun addLoadingFooter() {
        isLoadingAdded = true
        addLoadingItem(VideoContent())
    }

    fun addLoadingItem(videoContent: VideoContent) {
        mutableMovieList!!.add(videoContent)
        // Because both fields refer to one list, the size already counts the new entry. For
        // example, 5 entries grow to 6 and index 5 is notified.
        notifyItemInserted(videoList!!.size - 1)
    }

    fun getItem(position: Int): VideoContent {
        return mutableMovieList!![position]
    }

    override fun getItemCount(): Int {
        return videoList?.size!!
    }

    override fun getItemViewType(position: Int): Int {
        // Only the final position can be the progress row. With 10 entries and the footer on,
        // position 9 is LOADING and positions 0 to 8 are ITEM.
        return if (position == mutableMovieList!!.size - 1 && isLoadingAdded) LOADING else ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        if (itemViewType == ITEM) {
            (holder as ItemViewHolder).onBind(mutableMovieList?.get(position))
        } else if (itemViewType == LOADING) {
            (holder as LoadingViewHolder).onBind()
        }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBind(videoContent: VideoContent?) {
            val image = itemView.findViewById<ImageView>(R.id.image)
            val title = itemView.findViewById<TextView>(R.id.title)
            val requestOptions: RequestOptions = RequestOptions()
                .transforms(CenterCrop(), RoundedCorners(16))
                .placeholder(R.drawable.placeholder_cell)
            Glide.with(itemView.context)
                .load(videoContent!!.poster)
                .apply(requestOptions)
                .into(image)
            title.text = videoContent!!.title
            val displayMetrics = DisplayMetrics()
            (itemView.context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels
            // Card width is the screen width divided by 3.3. For example, 1080 px gives a card 327
            // px wide.
            itemView.layoutParams.width = (width / 3.3).toInt()
            itemView.setOnClickListener {
                val bundle = Bundle()
                val intent = Intent(itemView.context, VideoDetailActivity::class.java)
                // The tapped VideoContent travels as a Parcelable under sliderData, with source
                // set to gold, and both are wrapped in one bundle under myBundle.
                bundle.putParcelable("sliderData", videoContent)
                bundle.putString("source", "gold")
                intent.putExtra("myBundle", bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                itemView.context.startActivity(intent);
            }
        }
    }

    class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The progress row shows no data, so nothing is bound.
         */
        fun onBind() {}
    }

    /**
     * This always removes the last entry, so call it only while the footer is present. Otherwise
     * the last real video is removed.
     */
    fun removeLoadingFooter() {
        isLoadingAdded = false
        val position = mutableMovieList!!.size - 1
        val item = getItem(position)
        if (item != null) {
            mutableMovieList!!.removeAt(position)
            notifyItemRemoved(position)
        }
    }
}
