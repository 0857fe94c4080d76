/*
 * Shows news items plus an optional loading row at the end, keeping its own copy of the list it is
 * given. The footer never lives in items: only isLoadingAdded adds one to the count and makes
 * position items.size the LOADING view type. Both addAll and the footer methods report each change
 * as an exact insert or remove at the tail, so the list animates without a full refresh. Each news
 * row sends the user to a video, the news detail screen or an image gallery, depending on what the
 * item carries.
 */
package com.cyvedex.YoutubeVideoPlayerProject.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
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
import com.cyvedex.YoutubeVideoPlayerProject.BannerDetailActivity
import com.cyvedex.YoutubeVideoPlayerProject.ImagePreviewActivity
import com.cyvedex.YoutubeVideoPlayerProject.NewsFeedData
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.cyvedex.YoutubeVideoPlayerProject.YoutubePlayerActivity
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass

/**
 * The news feed list. While the loading footer is added, one extra row after the news items shows
 * progress; the caller removes it before appending the next page.
 */
class NewsFeedRecyclerAdapter(
    newsList: List<NewsFeedData>?,
    val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A copy is taken, so the caller's list is never changed, and a null list starts the adapter
     * empty.
     */
    private val items: MutableList<NewsFeedData> = ArrayList(newsList.orEmpty())
    private var isLoadingAdded = false

    /**
     * For example, 10 items with the footer added gives a count of 11.
     */
    override fun getItemCount(): Int = items.size + if (isLoadingAdded) 1 else 0

    /**
     * With 10 items and the footer added, position 10 is LOADING and positions 0 to 9 are ITEM.
     */
    override fun getItemViewType(position: Int): Int =
        if (isLoadingAdded && position == items.size) LOADING else ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == LOADING) {
            LoadingViewHolder(inflater.inflate(R.layout.item_progress, parent, false))
        } else {
            NewsViewHolder(inflater.inflate(R.layout.news_feed_item, parent, false))
        }
    }

    /**
     * The loading row has nothing to bind, so only news holders are filled.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NewsViewHolder) holder.bind(items[position])
    }

    /**
     * Appends after the current items. For example, with 10 items, adding 5 reports positions 10
     * to 14 as inserted. A null or empty page changes nothing.
     */
    fun addAll(newItems: List<NewsFeedData>?) {
        if (newItems.isNullOrEmpty()) return
        val start = items.size
        items.addAll(newItems)
        notifyItemRangeInserted(start, newItems.size)
    }

    /**
     * Calling this twice adds only one footer. The new row sits at position items.size.
     */
    fun addLoadingFooter() {
        if (isLoadingAdded) return
        isLoadingAdded = true
        notifyItemInserted(items.size)
    }

    fun removeLoadingFooter() {
        if (!isLoadingAdded) return
        isLoadingAdded = false
        // The footer sat at items.size, and that position is reported as removed after the flag is
        // cleared.
        notifyItemRemoved(items.size)
    }

    inner class NewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val image: ImageView = itemView.findViewById(R.id.image)
        private val title: TextView = itemView.findViewById(R.id.title)
        private val description: TextView = itemView.findViewById(R.id.description)

        fun bind(news: NewsFeedData) {
            title.text = news.title
            // The short description is used when there is one. Otherwise the HTML description is
            // converted for display.
            description.text = news.shortDescription ?: HelperClass.fromHtml(news.description)
            val options = RequestOptions()
                .transforms(CenterCrop(), RoundedCorners(16))
                .placeholder(R.drawable.placeholder_cell)
            // Uses the main image, or else the first image of the gallery.
            Glide.with(context).load(news.image ?: news.images?.firstOrNull()).apply(options).into(image)

            // A news item with a video plays it; any other opens the news detail screen. Tapping
            // the picture of an item that has a gallery opens the gallery instead.
            itemView.setOnClickListener { openNews(news) }
            // A tap on the picture is handled here and not by the row's own listener.
            image.setOnClickListener {
                if (!news.images.isNullOrEmpty()) openGallery(news) else openNews(news)
            }
        }

        private fun openNews(news: NewsFeedData) {
            val intent: Intent
            // A video link goes to YoutubePlayerActivity under "url". Anything else opens the news
            // detail screen.
            if (!news.video.isNullOrEmpty()) {
                intent = Intent(context, YoutubePlayerActivity::class.java)
                intent.putExtra("url", news.video)
            } else {
                // BannerDetailActivity shows the news branch for any "type" other than "banner".
                val bundle = Bundle()
                bundle.putString("type", "news")
                bundle.putParcelable("newsData", news)
                intent = Intent(context, BannerDetailActivity::class.java)
                intent.putExtra("myBundle", bundle)
            }
            context.startActivity(intent)
        }

        private fun openGallery(news: NewsFeedData) {
            val intent = Intent(context, ImagePreviewActivity::class.java)
            // ImagePreviewActivity gets the whole news item under "newsFeedData" as a direct
            // extra, not inside a bundle.
            intent.putExtra("newsFeedData", news)
            context.startActivity(intent)
        }
    }

    /**
     * The loading row needs no bound data, so its holder adds no fields.
     */
    class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        /**
         * These view types tell news rows apart from the loading row.
         */
        private const val ITEM = 0
        private const val LOADING = 1
    }
}
