/*
 * Shows series as RecyclerView items from exclusive_video_layout, and each one is bound by
 * ViewHolder.bind with the shared click callback. bind sizes the item from the screen width, loads
 * the image with Glide, writes the rating out of 5, and turns the type label into a paid or free
 * badge through HelperClass.changeShapeBgColor. The list is dereferenced on every count and bind,
 * so it must be set before items are requested. The context must be an Activity because of the
 * casts in bind.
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
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.cyvedex.YoutubeVideoPlayerProject.SeriesData
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass

class SeriesRecyclerViewAdapter(internal var seriesList: List<SeriesData>?, val context: Context, val type: String, val clicklistener: (SeriesData) -> Unit) :
    RecyclerView.Adapter<SeriesRecyclerViewAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.exclusive_video_layout, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(seriesList!![position], clicklistener)

    }

    override fun getItemCount(): Int {
        return seriesList!!.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(seriesData: SeriesData, clickListener: (SeriesData) -> Unit) {


            // Item width follows the screen width
            val displayMetrics = DisplayMetrics()
            (context as Activity).windowManager.defaultDisplay
                .getMetrics(displayMetrics)
            // Dividing by 3.2 fits a little over three items across, so a 1080-pixel screen gives
            // 337 pixels each, since toInt drops the fraction.
            itemView.layoutParams.width = (displayMetrics.widthPixels.toDouble() / 3.2).toInt()
            val requestOptions = RequestOptions()
                .transforms(CenterCrop(), RoundedCorners(16))
                .placeholder(R.drawable.placeholder_cell)
            Glide.with(context as Activity)
                .load(seriesData.image)
                .apply(requestOptions)
                .into(itemView.findViewById<ImageView>(R.id.image))

            // A rating of 4 reads "4/5", and a rating of 0 reads "0/5" through the else branch.
            itemView.findViewById<TextView>(R.id.rating).text =if(seriesData.rating != 0) seriesData.rating.toString() + "/5" else "0" +"/5"

            // The label text is white in both branches below, and only the badge color and text
            // differ.
            itemView.findViewById<TextView>(R.id.type).setTextColor(context.resources.getColor(R.color.colorWhite))

            // Price is stored in paisa
            if(seriesData.paid){
                // Paid items get a red badge whose label is the price divided by 100 after "NRs.",
                // so price must be non-null whenever paid is true.
                val bgColor = context.resources.getColor(R.color.colorRed);
                HelperClass.changeShapeBgColor(bgColor,itemView.findViewById(R.id.type),0, context.resources.getColor(R.color.colorWhite),0f
                )
                itemView.findViewById<TextView>(R.id.type).text = "NRs. " + seriesData.price!!/100
            }else{
                // Free items show the text "Free" on a green badge.
                itemView.findViewById<TextView>(R.id.type).text = "Free"
                val bgColor = context.resources.getColor(R.color.colorGreen);
                HelperClass.changeShapeBgColor(bgColor,itemView.findViewById(R.id.type),0, context.resources.getColor(R.color.colorWhite),0f
                )
            }

            // Each bind sets a new listener that captures this item's data, so a recycled view
            // never reports the series it showed before.
            itemView.setOnClickListener {
                clickListener(seriesData)
            }


        }
    }
}
