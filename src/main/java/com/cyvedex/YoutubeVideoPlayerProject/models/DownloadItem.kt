/*
 * Renders one offline-video row in a Groupie list, binding title, duration, poster and progress
 * from values fixed at construction. bind switches on the ExoPlayer download state. A completed
 * download shows a play icon and the remove button, and sends taps on the row or progress bar to
 * playListener. Any other state shows a close icon, hides remove, sends progress-bar taps to
 * stopListener and leaves row taps doing nothing. What stop, remove and play actually do is
 * decided by the caller's lambdas.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.google.android.exoplayer2.offline.Download
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item
import kotlinx.android.synthetic.main.download_item_layout.view.*

class DownloadItem(
        private val context: Context,
        private val state:Int,
        private val percentDownloaded: Float,
        private val videoName: String,
        private val videoDuration:String,
        private val videoPosterUrl: String,
        private val stopListener:()->Unit,
        private val removeListener: () -> Unit,
        private val playListener: ()-> Unit
) :Item<GroupieViewHolder>() {
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val downloadItemImage: ImageView = viewHolder.itemView.downloadItemImage
        val title: TextView = viewHolder.itemView.downloadTitle
        val duration: TextView = viewHolder.itemView.downloadVideoDuration
        val removeBtn: TextView = viewHolder.itemView.remove_btn
        val downloadProgressBar: ProgressBar = viewHolder.itemView.downloadProgressBar
        val progressImage: ImageView = viewHolder.itemView.downloadProgressImage

        title.text = videoName
        duration.text = "Duration: $videoDuration"
        // RESOURCE stores only the decoded, transformed poster on disk, not the original source
        // data.
        Glide.with(context)
                .load(videoPosterUrl)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(downloadItemImage)

        // The float is truncated, so 42.9 percent shows as 42.
        downloadProgressBar.progress = percentDownloaded.toInt()

        if(state == Download.STATE_COMPLETED){
            progressImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_button))
            removeBtn.visibility = View.VISIBLE
            removeBtn.setOnClickListener {
                removeListener()
            }
            downloadProgressBar.setOnClickListener {
                playListener()
            }

            viewHolder.itemView.setOnClickListener {
                playListener()
            }

        }else{
            // INVISIBLE keeps the button's space, so the row layout does not shift between states.
            removeBtn.visibility = View.INVISIBLE
            progressImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_close))
            downloadProgressBar.setOnClickListener {
                stopListener()
            }
            // An empty listener replaces any play handler left by an earlier completed bind,
            // because Groupie reuses view holders.
            viewHolder.itemView.setOnClickListener {

            }
        }

    }

    override fun getLayout(): Int {
        return R.layout.download_item_layout
    }
}
