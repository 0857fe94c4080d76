/*
 * Shows a full-screen detail page for either a banner slide or a news item passed in through an
 * intent bundle. onCreate reads the bundle's "type" to decide which parcelable to unpack, sizes
 * the collapsing toolbar, then fills the image, title and description and tints the back button.
 * changeContent repeats the same "type" test, so it reads only the field that was set.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton

class BannerDetailActivity : AppCompatActivity() {

    private lateinit var bundle: Bundle
    /**
     * Exactly one of sliderData and newsFeedData is set in onCreate, chosen by the bundle's type;
     * reading the other throws UninitializedPropertyAccessException.
     */
    private lateinit var sliderData: SliderData
    private lateinit var newsFeedData: NewsFeedData


    private fun changeContent() {
        val requestOptions = RequestOptions()
                .transforms(CenterCrop())
        // Any type other than "banner", including a missing one, takes the news path.
        if (bundle.getString("type") == "banner") {
            findViewById<ImageView>(R.id.bannerImage).let {
                Glide.with(applicationContext).load(sliderData.image).apply(requestOptions).into(it)
            }
            findViewById<TextView>(R.id.videoTitle).text = if (sliderData.title != null) sliderData.title else null
            findViewById<TextView>(R.id.description).text = if (sliderData.description != null) HelperClass.fromHtml(sliderData.description) else null
        } else {
            findViewById<ImageView>(R.id.bannerImage).let {
                Glide.with(applicationContext).load(newsFeedData.image).apply(requestOptions).into(it)
            }
            findViewById<TextView>(R.id.videoTitle).text =  newsFeedData.title
            findViewById<TextView>(R.id.description).let {
                it.text = HelperClass.fromHtml(newsFeedData.description)
                // Makes links in the HTML description tappable; the banner branch does not set
                // this.
                it.movementMethod = LinkMovementMethod.getInstance()
            }
        }


    }

    private fun manageDrawable() {
        findViewById<FloatingActionButton>(R.id.backBtn).backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(this@BannerDetailActivity, R.color.colorWhite))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both branches let content draw behind the system bars, using the API 30 call when
        // available and layout flags otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
        } else {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        }
        setContentView(R.layout.activity_banner_detail)
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
        // Throws if the intent lacks "myBundle" or the parcelable its type calls for.
        bundle = intent.getBundleExtra("myBundle")!!

        if (bundle.getString("type") == "banner") {
            sliderData = bundle.getParcelable("sliderData")!!
        } else {
            newsFeedData = bundle.getParcelable("newsData")!!
        }
        val screenWidth = HelperClass.getScreenWidth(this)
        // Toolbar height is 70% of screen width; for example, a width of 1080 px gives 756.
        findViewById<CollapsingToolbarLayout>(R.id.collapse_toolbar).layoutParams.height = (screenWidth * 0.7f).toInt()
        // Must run after the data field is assigned above.
        changeContent()
        manageDrawable()
        findViewById<FloatingActionButton>(R.id.backBtn).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Gives the system back press the same exit animation as the back button.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }
}
