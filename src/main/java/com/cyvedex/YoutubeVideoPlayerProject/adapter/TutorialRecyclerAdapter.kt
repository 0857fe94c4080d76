/*
 * Shows tutorials as cards with a title, a description and a YouTube thumbnail, and opens the
 * player when a card is tapped. The thumbnail URL is built from the ID that
 * HelperClass.extractYTId takes from the tutorial's first link. Glide loads it with a centre crop
 * and rounded corners. The same first link is passed unchanged to YoutubePlayerActivity.
 */
package com.cyvedex.YoutubeVideoPlayerProject.adapter

import android.content.Context
import android.content.Intent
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
import com.cyvedex.YoutubeVideoPlayerProject.YoutubePlayerActivity
import com.cyvedex.YoutubeVideoPlayerProject.models.Tutorial
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass

class TutorialRecyclerAdapter(
    private val tutorialList: List<Tutorial>,
    var context: Context
) :
    RecyclerView.Adapter<TutorialRecyclerAdapter.VideoViewHolder>() {

    /**
     * Looks up its three views once when the holder is created, so binding only sets their
     * contents.
     */
    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)
        var description: TextView = itemView.findViewById(R.id.description)
        var image: ImageView = itemView.findViewById(R.id.image)

    }

    override fun getItemCount(): Int {
        return tutorialList.size
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        val tutorial = tutorialList[position]
        // Options are rebuilt on every bind. RoundedCorners takes a radius in pixels, so 16 is not
        // scaled for screen density.
        val options = RequestOptions().transforms(CenterCrop(), RoundedCorners(16)).placeholder(R.drawable.placeholder_cell)
        holder.title.text = tutorial.title
        holder.description.text  = tutorial.description
        // Each tutorial needs at least one link: a null links list makes the !! below throw, and
        // an empty one makes get(0) throw.
        val link = tutorial.links?.get(0)
        val url = "https://img.youtube.com/vi/${HelperClass.extractYTId(link!!)}/0.jpg"
        Glide.with(context).load(url).apply(options).into(holder.image)
        // The click passes the full first link under the "url" extra, not the extracted ID.
        holder.itemView.setOnClickListener{
            val intent = Intent(context, YoutubePlayerActivity::class.java)
            intent.putExtra("url",tutorial.links!![0])
            context.startActivity(intent)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        return VideoViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.video_item,
                parent, false
            )
        )
    }
}
