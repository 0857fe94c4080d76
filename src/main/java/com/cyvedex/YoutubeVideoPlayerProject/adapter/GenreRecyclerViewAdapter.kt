/*
 * Shows genre icons as RecyclerView items from genre_layout_item. Each bind sets the item's width
 * from the screen and loads the icon into the holder's image view. The holder looks up its
 * ImageView once, when it is created, so later binds reuse it instead of searching the view again.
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

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cyvedex.YoutubeVideoPlayerProject.GenreData
import com.cyvedex.YoutubeVideoPlayerProject.R

class GenreRecyclerViewAdapter(var genreList: List<GenreData>,
                               val context: Context
) : RecyclerView.Adapter<GenreRecyclerViewAdapter.ViewHolder>()  {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.genre_layout_item, parent, false))
    }

    override fun getItemCount(): Int {
        return genreList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Item width follows the screen width
        val displayMetrics = DisplayMetrics()
        (holder.itemView.context as Activity).windowManager.defaultDisplay
            .getMetrics(displayMetrics)
        // Dividing by 1.8 makes each item a little over half the screen wide, so 1080 pixels gives
        // 600.
        holder.itemView.layoutParams.width = (displayMetrics.widthPixels.toDouble() / 1.8).toInt()

        val data = genreList[position]
        // dontAnimate shows the loaded icon with no transition, and placeholder_cell fills the
        // view while the load is pending.
        Glide.with(context)
            .load(data.icon)
            .apply(RequestOptions().dontAnimate().placeholder(R.drawable.placeholder_cell))
            .into(holder.imageview)


    }


    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val imageview: ImageView = itemView.findViewById(R.id.image)
    }
}
