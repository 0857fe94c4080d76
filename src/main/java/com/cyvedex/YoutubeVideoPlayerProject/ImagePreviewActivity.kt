/*
 * Shows one news feed item's images in a horizontally scrolling list and plays custom transitions
 * on entry and on back. The item arrives as the "newsFeedData" parcelable in the launching intent.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.cyvedex.YoutubeVideoPlayerProject.adapter.GalleryPreviewAdapter

import kotlinx.android.synthetic.main.activity_image_preview.*

class ImagePreviewActivity : AppCompatActivity() {

    private fun initializeViewPager() {
        recyclerView.layoutManager =
            LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false);
        val bundle = intent.extras
        val newsFeedData = bundle?.getParcelable<NewsFeedData?>("newsFeedData")
        // The !! throws if the intent has no extras or no "newsFeedData" parcelable, so every
        // caller must supply it.
        recyclerView.adapter = GalleryPreviewAdapter(newsFeedData!!.images, this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // This runs after super.onBackPressed, so these animations replace the default exit
        // transition of the finishing activity.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)

        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
        initializeViewPager()
    }
}
