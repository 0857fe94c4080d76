/*
 * Shows short-form entries as poster cards, each with an image and a title, using the
 * shorts_item_view layout. A ShortsContent may carry poster and title or image and name, and
 * binding falls back from the first field to the second. Tapping a card whose entity is contents
 * converts it with mapToVideoContent and opens VideoDetailActivity with the same bundle keys as
 * the main video list, plus a source marker.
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
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.cyvedex.YoutubeVideoPlayerProject.VideoDetailActivity
import com.cyvedex.YoutubeVideoPlayerProject.models.ShortsContent
import com.cyvedex.YoutubeVideoPlayerProject.models.mapToVideoContent

class ShortsRecyclerViewAdapter(
    private var shortsList: List<ShortsContent>?,
    val context: Context
) :
    RecyclerView.Adapter<ShortsRecyclerViewAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(shortsContent: ShortsContent) {

            // Uses the same centre crop and 16-pixel rounded corners as the main video cards,
            // showing the placeholder until the image loads.
            @Suppress("DEPRECATION") val options = RequestOptions()
                .transforms(CenterCrop(), RoundedCorners(16))
                .placeholder(R.drawable.placeholder_cell)
            itemView.apply {
                // Loads poster when it is present and image otherwise.
                Glide.with(this.context).load(shortsContent.poster ?: shortsContent.image)
                    .apply(options)
                    .into(findViewById<ImageView>(R.id.trendingImageViewItem))
                val title = findViewById<TextView>(R.id.trendingTextViewItem)
                // Falls back to name when title is null.
                title.text = shortsContent.title ?: shortsContent.name
                // Only entries whose entity is "contents" get a click handler in this method; any
                // other entry drops the one a recycled row may still hold from an earlier item.
                if (shortsContent.entity == "contents") {
                    itemView.setOnClickListener {
                        val bundle = Bundle()
                        val i = Intent(itemView.context, VideoDetailActivity::class.java)
                        // The entry is converted to a VideoContent so VideoDetailActivity receives
                        // the same sliderData type as it does from the main list; source is set to
                        // gold alongside it.
                        bundle.putParcelable("sliderData", (shortsContent.mapToVideoContent()))
                        bundle.putString("source","gold")
                        i.putExtra("myBundle", bundle)
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        itemView.context.startActivity(i)
                    }
                } else {
                    itemView.setOnClickListener(null)
                }

            }
        }
    }

    override fun getItemCount(): Int {
        // The list must be non-null by the time the RecyclerView counts items.
        return shortsList!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(shortsList!![position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.shorts_item_view, parent, false)
        return ViewHolder(view)
    }
}
