/*
 * Runs the app's home screen: it fetches a slider list, exclusive and latest videos, and two
 * series lists through ApiService, and shows them in a swipeable card stack and four horizontal
 * carousels. Every request is an RxJava Single that runs on the io scheduler, delivers on the main
 * thread and is collected in one CompositeDisposable that onDestroy disposes. An arc menu opens
 * from the fab: showMenu and hideMenu animate each arc child between the fab's position and its
 * own, with menuOpen tracking the state for onStop. When the device is offline at start, a retry
 * dialog repeats the check until loading can begin, and the Firebase instance token is sent to the
 * server once it is available.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.AnticipateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import com.cyvedex.YoutubeVideoPlayerProject.adapter.RecyclerViewAdapter
import com.cyvedex.YoutubeVideoPlayerProject.adapter.SeriesRecyclerViewAdapter
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.carousalslider.Orientation
import com.cyvedex.YoutubeVideoPlayerProject.carousalslider.ScaleTransformer
import com.cyvedex.YoutubeVideoPlayerProject.classes.AnimatorUtils
import com.cyvedex.YoutubeVideoPlayerProject.classes.TinderCard
import com.cyvedex.YoutubeVideoPlayerProject.models.Video
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.gson.JsonObject
import com.mindorks.placeholderview.SwipeDecor
import com.mindorks.placeholderview.SwipePlaceHolderView
import com.mindorks.placeholderview.listeners.ItemRemovedListener
import com.ogaclejapan.arclayout.Arc
import com.ogaclejapan.arclayout.ArcLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), TinderCard.Callback {


    // Collects every network subscription made by this activity, including the token upload, so
    // that onDestroy can cancel them all together.
    private val disposable = CompositeDisposable()

    // Assigned in onCreate from PrefUtils.customPrefs and read later for the login flag and the
    // access token.
    lateinit var prefs: SharedPreferences
    lateinit var apiService: ApiService
    // Whole responses kept for the See All buttons; each is assigned only in its request's
    // onSuccess.
    lateinit var exclusiveVideo: Video
    lateinit var latestVideo: Video

    var featuredFragmentList : List<Fragment> = ArrayList()

    // Full display size in pixels, filled in onCreate and also written to prefs.
    var screenHeight: Int = 0
    var screenWidth: Int = 0
    var height: Int = 0
    var width: Int = 0
    // True from the fab tap until the menu is closed; onStop checks it to close an open menu.
    var menuOpen = false
    lateinit var builder: AlertDialog

    // Index of the slider item to add next when a card leaves the stack; it wraps to 0 after the
    // last item.
    var swipeUpCounter = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
        // FLAG_LAYOUT_NO_LIMITS lets the layout extend under the status bar, which is why the fab
        // and closeMenu get margins of status bar height plus 10 px.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }


        setContentView(R.layout.activity_main)

        prefs = PrefUtils.customPrefs(this, Const.preferenceName)

        // The !! throws if ApiClient.getClient returns null.
        apiService = ApiClient.getClient(applicationContext)!!.create(ApiService::class.java)

        // setOnClickListener makes a view clickable even with a null listener, so the overlay
        // takes taps meant for views beneath it while it is visible.
        blackOverlay.setOnClickListener(null)


        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels

        PrefUtils.set(prefs, Const.SCREEN_WIDTH, screenWidth)
        PrefUtils.set(prefs, Const.SCREEN_HEIGHT, screenHeight)

        manageScreenLayout()


        getStatusBarHeight()

        manageArcLayout()



        // Gives closeMenu a translucent black shape background through HelperClass.
        HelperClass.changeShapeBgColor(Color.parseColor("#90000000"), closeMenu, 0, Color.parseColor("#90000000"), 30f)

        // Offline starts show the retry dialog instead, and that dialog calls callVideoData once a
        // check succeeds.
        if (HelperClass.isOnline(this))
            callVideoData()
        else
            checkNoInternet()


        genre.setOnClickListener {
            startActivity(Intent(this, GenreActivity::class.java))
        }

        newsFeed.setOnClickListener {
            startActivity(Intent(this, NewsFeedActivity::class.java))
        }

        settings.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        // Theatre needs a stored login flag; otherwise LoginActivity opens with the extra
        // "activity" set to "theatre".
        theatre.setOnClickListener {
            val isLoggedIn = prefs.getBoolean(Const.IS_LOGGED_IN, false)

            if (isLoggedIn)
                startActivity(Intent(this, TheatreActivity::class.java))
            else{
                val i = Intent(this, LoginActivity::class.java)
                i.putExtra("activity", "theatre")
                startActivity(i)
            }
        }

        exclusiveSeeAll.setOnClickListener {
            handleSeeAllOnClick("Exclusive", exclusiveVideo)
        }

        latestSeeAll.setOnClickListener {
            handleSeeAllOnClick("Latest", latestVideo)
        }

        search.setOnClickListener {
            startActivity(Intent(this, SearchActivity::class.java))
        }

        notification.setOnClickListener {
            startActivity(Intent(this, NotificationListActivity::class.java))
        }

        getFirebaseToken()
    }

    // Wraps the Video and a type label in a Bundle under "myBundle", using the keys "video" and
    // "type", for MovieListActivity; putParcelable requires Video to be Parcelable.
    fun handleSeeAllOnClick(type: String, video: Video){
        val args = Bundle()
        val intent = Intent(this, MovieListActivity::class.java)
        args.putParcelable("video", video)
        args.putString("type", type)
        intent.putExtra("myBundle", args)
        startActivity(intent)
    }

    // Pushes the fab down by status bar height plus 10 px by editing its ConstraintLayout params
    // in place.
    fun manageScreenLayout() {
        val fab =  findViewById<ImageView>(R.id.fab)
        val params = fab.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = getStatusBarHeight() + 10
    }

    // Anchors the arc at the top left and places closeMenu the same way as the fab. The fab is
    // made unclickable while the menu is open so a second tap cannot restart showMenu, and
    // closeMenu makes it clickable again.
    fun manageArcLayout() {
        val arcLayout = findViewById<ArcLayout>(R.id.arc_layout)
        arcLayout.setArc(Arc.TOP_LEFT)
        val params = closeMenu.layoutParams as FrameLayout.LayoutParams
        params.topMargin = getStatusBarHeight() + 10
        params.leftMargin = getStatusBarHeight() + 10
        closeMenu.layoutParams = params

        fab.setOnClickListener {
            menuOpen = true
            showMenu()
            fab.isClickable = false
        }

        closeMenu.setOnClickListener {
            menuOpen = false
            hideMenu()
            fab.isClickable = true
        }

    }

    // Looks up the platform dimension "status_bar_height" and returns it in pixels, or 0 when the
    // lookup fails. For example, a 72 px result gives the fab a top margin of 82 px.
    fun getStatusBarHeight(): Int {
        var result = 0
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    // Shows a dialog that cannot be cancelled; Retry dismisses it, then either loads the data or
    // calls this method again for a fresh dialog, so the user stays in the loop until a check
    // succeeds.
    fun checkNoInternet() {
        val alertDialog = AlertDialog.Builder(this, R.style.CustomAlertDialog).create()
        val inflater = layoutInflater
        val v = inflater.inflate(R.layout.no_internet_layout, null)
        val retry = v.findViewById<Button>(R.id.retry)

        retry.setOnClickListener {
            alertDialog.dismiss()
            if (HelperClass.isOnline(this@MainActivity))
                callVideoData()
            else
                checkNoInternet()

        }

        alertDialog.setView(v)

        alertDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        alertDialog.setCancelable(false)

        alertDialog.show()


        // After show(), the dialog width is set to 60% of the screen width; on a 1080 px wide
        // screen that is 648 px.
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(alertDialog.window!!.attributes)
        lp.width = (width * 0.6f).toInt()

        alertDialog.window!!.attributes = lp
    }

    // The overlay and menu become visible before the animation so the arc children are drawn while
    // they move. Every child animates at once for 400 ms, and OvershootInterpolator makes each one
    // pass its resting place slightly before settling.
    private fun showMenu() {
        blackOverlay.visibility = View.VISIBLE
        menu_layout.visibility = View.VISIBLE

        val animList = ArrayList<Animator>()
        var i = 0
        val len = arc_layout.childCount
        while (i < len) {
            val item = arc_layout.getChildAt(i)
            val animator = createShowItemAnimator(item)
            animList.add(animator)
            i++
        }

        val animSet = AnimatorSet()
        animSet.duration = 400
        animSet.interpolator = OvershootInterpolator()
        animSet.playTogether(animList)
        animSet.start()
    }

    // The overlay is hidden at once, but menu_layout is hidden only in onAnimationEnd so the items
    // stay visible while they fly back. The reverse loop only changes list order, because
    // playTogether starts every animator at the same time.
    private fun hideMenu() {
        blackOverlay.visibility = View.GONE

        val animList = ArrayList<Animator>()

        for (i in arc_layout.childCount - 1 downTo 0) {
            val item = arc_layout.getChildAt(i)
            val animator = createHideItemAnimator(item)
            animList.add(animator)
        }

        val animSet = AnimatorSet()
        animSet.duration = 400
        animSet.interpolator = AnticipateInterpolator()
        animSet.playTogether(animList)
        animSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                menu_layout.visibility = View.GONE
            }
        })
        animSet.start()

    }

    // dx and dy are the offset from the item's resting position to the fab; for example, fab.x of
    // 40 and item.x of 300 give dx of -260, so the translation moves the item onto the fab.
    private fun createHideItemAnimator(item: View): Animator {
        val dx = fab.x - item.x
        val dy = fab.y - item.y

        val anim = ObjectAnimator.ofPropertyValuesHolder(
                item,
                AnimatorUtils.rotation(0f, 0f),
                AnimatorUtils.translationX(0f, dx),
                AnimatorUtils.translationY(0f, dy)
        )

        // When the animation ends, the translation and x/y are put back on the item's arc
        // position. The next createShowItemAnimator computes its dx and dy from there.
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                item.translationX = 0f
                item.translationY = 0f
                item.x = item.left.toFloat()
                item.y = item.top.toFloat()
            }
        })

        return anim
    }

    // Reads the item's position before changing its translation; this relies on hide's end
    // listener having reset the item to its resting spot. The translation is set right away so the
    // item is drawn at the fab before the first frame, and then it spins 720 degrees, two full
    // turns, back to 0 while it slides home.
    private fun createShowItemAnimator(item: View): Animator {
        val dx = fab.x - item.x
        val dy = fab.y - item.y
        item.rotation = 0f
        item.translationX = dx
        item.translationY = dy

        return ObjectAnimator.ofPropertyValuesHolder(
                item,
                AnimatorUtils.rotation(720f, 0f),
                AnimatorUtils.translationX(dx, 0f),
                AnimatorUtils.translationY(dy, 0f)
        )
    }

    // Cards are sized from HelperClass.getDisplaySize, while the decor uses swipeView's current
    // width and height. Three cards show at a time and undo is enabled; every slider item is added
    // once at the end of this method.
    fun initSwipeView(slider: Slider){

        val size = HelperClass.getDisplaySize(this)

        val cardWidth = size.x
        val cardHeight = size.y
        val screenPoint = Point(cardWidth, cardHeight)

        swipeView.builder
            .setSwipeType(SwipePlaceHolderView.SWIPE_TYPE_HORIZONTAL)
            .setDisplayViewCount(3)
            .setIsUndoEnabled(true)
            .setHeightSwipeDistFactor(10f)
            .setWidthSwipeDistFactor(5f)
            .setSwipeDecor(SwipeDecor()
                .setViewWidth(swipeView.width)
                .setViewHeight(swipeView.height)
                .setViewGravity(Gravity.TOP)
                .setPaddingTop(-40)
                .setSwipeAnimTime(100)
                .setRelativeScale(0.04f));

        // Each removed card is replaced by the next slider item, wrapping around to the first
        swipeView.addItemRemoveListener(object : ItemRemovedListener{
            override fun onItemRemoved(i: Int) {
                // Adds the item at swipeUpCounter and then advances it. With 3 items the counter
                // goes 0, 1, 2, 0, so the first replacement repeats item 0.
                swipeView.addView(TinderCard(applicationContext, slider.data!![swipeUpCounter], screenPoint, this@MainActivity))
                if(swipeUpCounter == slider.data!!.size - 1)
                    swipeUpCounter = 0
                else
                    swipeUpCounter  ++
            }

        })

        slider.data?.forEach {
            swipeView.addView(TinderCard(this.applicationContext, it, screenPoint, this))
        }
    }

    // Required by TinderCard.Callback; swiping up does nothing on this screen.
    override fun onSwipeUp() {

    }

    // Starts five independent requests, and they may finish in any order. Each carousel is
    // configured and shown only in its own onSuccess, and a failure leaves that section's
    // visibility unchanged; only the slider request reports its error to the user.
    fun callVideoData() {

        disposable.add(apiService.getSlider()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<Slider>() {
                override fun onSuccess(slider: Slider) {
                    progressBar1.visibility = View.GONE
                    // The progress bar hides on success and on failure, so it only covers the
                    // slider load.
                    initSwipeView(slider)

                }

                override fun onError(e: Throwable) {
                    progressBar1.visibility = View.GONE
                    HelperClass.showError(e, applicationContext)
                }

            }))


        disposable.add(apiService.getExclusiveVideos(1)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object: DisposableSingleObserver<Video>(){
                override fun onSuccess(videos: Video) {
                    exclusiveVideo = videos
                    // Horizontal carousel that slides on fling and shrinks side items to 95%
                    // scale.
                    recyclerView.setOrientation(Orientation.HORIZONTAL)
                    recyclerView.setSlideOnFling(true)

                    recyclerView.setItemTransformer(
                        ScaleTransformer.Builder()
                            .setMinScale(0.95f)
                            .build()
                    )
                    // The string argument tags which list the adapter is showing.
                    recyclerView.setAdapter(RecyclerViewAdapter(videos.data, this@MainActivity, "exclusive"))
                    // Starts on index 1 when there is more than one item; a single-item list stays
                    // at index 0.
                    if(videos.data!!.size > 1)
                        recyclerView.scrollToPosition(1)
                    exclusiveView.visibility = View.VISIBLE
                }

                override fun onError(e: Throwable) {

                }
            }))



        disposable.add(apiService.getLatestVideos(1)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object: DisposableSingleObserver<Video>(){
                override fun onSuccess(videos: Video) {
                    // Same carousel setup as the exclusive list, applied to latestRecyclerView.
                    latestVideo = videos
                    latestRecyclerView.setOrientation(Orientation.HORIZONTAL)
                    latestRecyclerView.setSlideOnFling(true)

                    latestRecyclerView.setItemTransformer(
                        ScaleTransformer.Builder()
                            .setMinScale(0.95f)
                            .build()
                    )
                    latestRecyclerView.setAdapter(RecyclerViewAdapter(videos.data, this@MainActivity, "latest"))
                    if(videos.data!!.size > 1)
                        latestRecyclerView.scrollToPosition(1)

                    latestCard.visibility = View.VISIBLE
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }
            }))


        disposable.add(apiService.getSeries()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object: DisposableSingleObserver<Series>(){
                override fun onSuccess(series: Series) {
                    // Same carousel setup as the video lists; the series adapter also gets a click
                    // lambda that leads to seriesItemClicked.
                    seriesRecyclerView.setOrientation(Orientation.HORIZONTAL)
                    seriesRecyclerView.setSlideOnFling(true)

                    seriesRecyclerView.setItemTransformer(
                        ScaleTransformer.Builder()
                            .setMinScale(0.95f)
                            .build()
                    )
                    seriesRecyclerView.setAdapter(SeriesRecyclerViewAdapter(series.data, this@MainActivity, "series", {seriesItem: SeriesData -> seriesItemClicked(seriesItem)}))
                    if(series.data!!.size > 1)
                        seriesRecyclerView.scrollToPosition(1)
                    seriesCard.visibility = View.VISIBLE
                }

                override fun onError(e: Throwable) {

                }
            }))

        disposable.add(apiService.getComedySeries()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object: DisposableSingleObserver<Series>(){
                override fun onSuccess(series: Series) {
                    // Same as the series carousel, fed by getComedySeries and shown in comedyCard.
                    comedyRecyclerView.setOrientation(Orientation.HORIZONTAL)
                    comedyRecyclerView.setSlideOnFling(true)

                    comedyRecyclerView.setItemTransformer(
                        ScaleTransformer.Builder()
                            .setMinScale(0.95f)
                            .build()
                    )
                    comedyRecyclerView.setAdapter(SeriesRecyclerViewAdapter(series.data, this@MainActivity, "series", {seriesItem: SeriesData -> seriesItemClicked(seriesItem)}))
                    if(series.data!!.size > 1)
                        comedyRecyclerView.scrollToPosition(1)
                    comedyCard.visibility = View.VISIBLE
                }

                override fun onError(e: Throwable) {

                }
            }))

    }

    // Passes the tapped series in a Bundle under "myBundle" with the key "seriesData", and adds
    // FLAG_ACTIVITY_NEW_TASK to the intent.
    private fun seriesItemClicked(seriesData: SeriesData){
        val args = Bundle()
        val intent = Intent(this, SeriesDetailActivity::class.java)
        args.putParcelable("seriesData", seriesData)
        intent.putExtra("myBundle", args)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    // Fetches the Firebase instance id with an activity-scoped listener, which the Tasks API
    // removes when the activity stops. On success it sends the stored access token (null when none
    // is saved), the device token and the platform string "android"; the server's reply and any
    // error are ignored.
    private fun getFirebaseToken(){
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener(this, OnSuccessListener<InstanceIdResult> {
                disposable.add(apiService.saveDeviceToken(prefs.getString(Const.ACCESS_TOKEN, null), it!!.token, "android")
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object: DisposableSingleObserver<JsonObject>(){
                        override fun onSuccess(response: JsonObject) {

                        }

                        override fun onError(e: Throwable) {

                        }
                    }))
            })
    }


    // Disposing cancels any requests still in flight so their callbacks never touch views after
    // destruction.
    override fun onDestroy() {
        if(disposable != null)
            disposable.dispose()
        super.onDestroy()
    }

    // Closes an open menu when the activity stops, so it is closed on return and the fab accepts
    // taps again.
    override fun onStop() {
        if(menuOpen){
            menuOpen = false
            hideMenu()

            fab.isClickable = true
        }
        super.onStop()
    }

}
