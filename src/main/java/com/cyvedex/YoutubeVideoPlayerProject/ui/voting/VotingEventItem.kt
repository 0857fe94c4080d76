/*
 * Groupie row that shows one voting event. bind writes the event name and optional close date into
 * the row's text views and loads imageUrl into eventImage with Glide, inside the event_item layout
 * that getLayout names.
 */
package com.cyvedex.YoutubeVideoPlayerProject.ui.voting

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

class VotingEventItem(
    val context: Context,
    val imageUrl : String,
    private val votingEventName: String,
    private val closeDate: String?
) : Item<GroupieViewHolder>() {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val eventImage = viewHolder.itemView.findViewById<ImageView>(R.id.eventImage)

        val eventNameTextView = viewHolder.itemView.findViewById<TextView>(R.id.eventNameTextView)
        val voteCloseDateTextView = viewHolder.itemView.findViewById<TextView>(R.id.voteCloseDateTextView)

        eventNameTextView.text = votingEventName
        // A null close date sets empty text, so a recycled row never keeps the date of the event
        // it showed before.
        voteCloseDateTextView.text = closeDate ?: ""

        // The image is center-cropped first and then given corners with a 16-pixel radius;
        // placeholder_cell shows until the load finishes.
        val options = RequestOptions()
            .transforms(CenterCrop(), RoundedCorners(16))
            .placeholder(R.drawable.placeholder_cell)

        Glide.with(context)
            .load(imageUrl)
            .apply(options)
            .into(eventImage)

    }
    override fun getLayout(): Int {
        return R.layout.event_item
    }
}
