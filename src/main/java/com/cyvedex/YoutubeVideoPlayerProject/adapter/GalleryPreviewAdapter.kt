/*
 * Shows a list of image address strings as rows inflated from image_preview_item.
 * onCreateViewHolder inflates a row, onBindViewHolder hands the string at that position to the
 * holder, and the holder has Glide load it into the row's image view using the adapter's context.
 */
package com.cyvedex.YoutubeVideoPlayerProject.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.cyvedex.YoutubeVideoPlayerProject.R

class GalleryPreviewAdapter(
    internal var images: List<String>?,
    val context: Context
): RecyclerView.Adapter<GalleryPreviewAdapter.ViewHolder>() {
    /**
     * The images list is dereferenced with !! on every count and bind, so it must be set to a
     * non-null list before the RecyclerView first asks for items.
     */
    override fun getItemCount(): Int = images!!.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(images!![position])
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.image_preview_item, parent, false)
        return ViewHolder(view)
    }
    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bind(imageUrl: String?) {
            Glide.with(context)
                .load(imageUrl)
                .into(itemView.findViewById<ImageView>(R.id.image))
        }
    }
}
