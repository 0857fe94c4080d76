/*
 * Shows a list of reviews, one card per ReviewData, filling in its title, rating, author and
 * description from the review_layout_item layout. The adapter reads the size and entries straight
 * from the list it was given, so that list must be non-null once the RecyclerView lays out.
 */
package com.cyvedex.YoutubeVideoPlayerProject.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.cyvedex.YoutubeVideoPlayerProject.models.ReviewData

class ReviewRecyclerViewAdapter(internal var reviews: List<ReviewData>?, val context: Context) :
    RecyclerView.Adapter<ReviewRecyclerViewAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(review:ReviewData){
            itemView.apply {
                val title = findViewById<TextView>(R.id.title)
                title.text = review.title
                val rating = findViewById<TextView>(R.id.rate)
                // Ratings here are printed out of 10, so a rating of 7 becomes 7/10.
                rating.text = "${review.rating}/10"
                val username = findViewById<TextView>(R.id.name)
                username.text = review.reviewedBy
                val description = findViewById<TextView>(R.id.description)
                description.text = review.description
            }
        }
    }

    override fun getItemCount(): Int {
        return reviews!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(reviews!![position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflates with the adapter's context and uses the parent only for layout parameters,
        // without attaching to it.
        val view = LayoutInflater.from(context).inflate(R.layout.review_layout_item,parent,false)
        return ViewHolder(view)
    }

}
