/*
 * Lists notifications as rows inflated from notification_layout_item, each showing a
 * NotificationData's title and body. onCreateViewHolder inflates a row and onBindViewHolder passes
 * the item at that position to the holder, which writes the two texts.
 */
package com.cyvedex.YoutubeVideoPlayerProject.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyvedex.YoutubeVideoPlayerProject.R
import com.cyvedex.YoutubeVideoPlayerProject.models.NotificationData

class NotificationRecyclerViewAdapter(
    internal var notifications: List<NotificationData>?,
    val context: Context
): RecyclerView.Adapter<NotificationRecyclerViewAdapter.ViewHolder>() {
    /**
     * The notifications list is dereferenced with !!, so it must be non-null whenever the
     * RecyclerView counts or binds rows.
     */
    override fun getItemCount(): Int = notifications!!.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(notifications!![position])
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.notification_layout_item, parent, false)
        return ViewHolder(view)
    }
    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bind(notification: NotificationData) {
            // Both text views are looked up again on every bind. Each value is written on every
            // bind, so a recycled row never keeps text from the item it showed before.
            itemView.findViewById<TextView>(R.id.title).text = notification.title
            itemView.findViewById<TextView>(R.id.description).text = notification.body
        }
    }
}
