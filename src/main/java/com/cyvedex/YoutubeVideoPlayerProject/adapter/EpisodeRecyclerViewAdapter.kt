/*
 * Shows episodes as RecyclerView rows built from episode_layout_item. onBindViewHolder passes the
 * episode at each position and the shared click callback to ViewHolder.bind, which fills the title
 * and duration, sizes the image from the screen width, loads the poster with Glide and sets the
 * row click. The episodes list is dereferenced on every count and bind, so it must be set before
 * the RecyclerView asks for items.
 */
package com.cyvedex.YoutubeVideoPlayerProject.adapter

import android.app.Activity
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.cyvedex.YoutubeVideoPlayerProject.Episode
import com.cyvedex.YoutubeVideoPlayerProject.R

class EpisodeRecyclerViewAdapter(internal var episodes: List<Episode>?, val context: Context, val clicklistener: (Episode) -> Unit) :
    RecyclerView.Adapter<EpisodeRecyclerViewAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.episode_layout_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(episodes!![position], clicklistener)
    }

    override fun getItemCount(): Int {
        return episodes!!.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(episode: Episode, clickListener: (Episode) -> Unit) {
            itemView.findViewById<TextView>(R.id.title).text= episode.title
            itemView.findViewById<TextView>(R.id.duration).text= episode.duration

            // Thumbnail size follows the screen width
            val displayMetrics = DisplayMetrics()
            (context as Activity).windowManager.defaultDisplay
                .getMetrics(displayMetrics)
            // Width is 40% and height is 25% of the screen width in pixels, so a 1080-pixel screen
            // gives a 432 by 270 image, a 16:10 box.
            itemView.findViewById<ImageView>(R.id.image).layoutParams.width = (displayMetrics.widthPixels * 0.4f).toInt()
            itemView.findViewById<ImageView>(R.id.image).layoutParams.height = (displayMetrics.widthPixels * 0.25f).toInt()

            // CenterCrop runs before RoundedCorners, so the 16-pixel corners are cut from the
            // already cropped image, and placeholder_cell shows until the poster arrives.
            val requestOptions = RequestOptions()
                .transforms(CenterCrop(), RoundedCorners(16))
                .placeholder(R.drawable.placeholder_cell)
            // Here and in the metrics read above, context is cast to Activity, so the adapter must
            // be built with an Activity.
            Glide.with(context as Activity)
                .load(episode.poster)
                .apply(requestOptions)
                .into(itemView.findViewById<ImageView>(R.id.image))
            itemView.setOnClickListener {
                clickListener(episode)
            }

        }
    }
}
