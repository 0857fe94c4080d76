/*
 * Builds the subscription screen, which shows content tiles, an auto-advancing card slider, a
 * shorts row, a subscribe card and an arc-shaped pop-up menu. onCreate wires views and listeners,
 * then, when online, starts three independent groups of Rx requests: checkSubscription,
 * callVideoData and getExpirationDate. Every request subscription goes into one
 * CompositeDisposable, which onDestroy clears. Failed requests share one error dialog held in the
 * alertDialog field; its retry action recreates the activity. The menu and the first-run tutorial
 * share the menuOpen flag, the FIRST_TIME_LOADED preference and two pulsing animators, so showMenu
 * and hideMenu must stay paired.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.AnticipateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cyvedex.YoutubeVideoPlayerProject.activities.MyAccountActivity
import com.cyvedex.YoutubeVideoPlayerProject.adapter.ShortsRecyclerViewAdapter
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.classes.AnimatorUtils
import com.cyvedex.YoutubeVideoPlayerProject.classes.TinderCardSubscription
import com.cyvedex.YoutubeVideoPlayerProject.models.ShortsResponse
import com.cyvedex.YoutubeVideoPlayerProject.models.SubscriptionContent
import com.cyvedex.YoutubeVideoPlayerProject.models.SubscriptionPriceResponse
import com.cyvedex.YoutubeVideoPlayerProject.models.SubscriptionResponse
import com.cyvedex.YoutubeVideoPlayerProject.models.SubscriptionSlidersResponse
import com.cyvedex.YoutubeVideoPlayerProject.models.Video
import com.cyvedex.YoutubeVideoPlayerProject.models.VideoContent
import com.cyvedex.YoutubeVideoPlayerProject.models.mapToVideoContent
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.DialogsUtils
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils
import com.google.gson.JsonObject
import com.mindorks.placeholderview.SwipeDecor
import com.mindorks.placeholderview.SwipeDirectionalView
import com.mindorks.placeholderview.SwipePlaceHolderView
import com.mindorks.placeholderview.listeners.ItemRemovedListener
import com.ogaclejapan.arclayout.Arc
import com.ogaclejapan.arclayout.ArcLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

/**
 * Each slider card receives this activity as its TinderCardSubscription.Callback.
 */
class GoldActivity : AppCompatActivity(), TinderCardSubscription.Callback {
    /**
     * Holds every request subscription started here, so that onDestroy can cancel any that are
     * still in flight.
     */
    private val disposable = CompositeDisposable()
    lateinit var apiService: ApiService
    /**
     * Stays null until the subscription contents load; until then the view-all button ignores
     * taps.
     */
    private var video: Video? = null
    /**
     * Used as the purchase name if getExpirationDate has not yet replaced it with the server's
     * name.
     */
    private var subscriptionName: String? = "Reelhouse Gold"
    /**
     * Both prices stay null until getExpirationDate succeeds; handleSubscribeNow copies them into
     * preferences for the payment screen.
     */
    private var subscriptionPriceDollar: Int? = null
    private var subscriptionPrice: Int? = null
    lateinit var prefs: SharedPreferences
    /**
     * The one shared error dialog. Only the first failure creates it, so parallel failing requests
     * do not stack dialogs. onStop dismisses it and resets it to null.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Set in onCreate so that the onResume right after it skips a second checkSubscription;
     * onResume clears it after that.
     */
    private var firstLoad = false
    /**
     * These are created only by showMenu on a first run, and both loop forever until hideMenu or
     * the overlay click cancels them.
     */
    private var arrowAnimator: ObjectAnimator? = null
    private var tutorialAnimator: ObjectAnimator? = null
    /**
     * Posts tutorialRunnable from onResume while the tutorial is unfinished; onDestroy removes the
     * pending post.
     */
    private var tutorialHandler: Handler? = null
    /**
     * Created only when the slider has more than one card; it drives swipeRunnable.
     */
    private var swipeHandler: Handler? = null
    /**
     * Index into the slider data of the next card to re-add after one is removed; it wraps to 0
     * after the last item.
     */
    private var swipeUpCounter = 0
    /**
     * Measured once in onCreate and also saved to preferences under SCREEN_WIDTH.
     */
    private var screenWidth = 0
    private var isTablet = false
    /**
     * True while the arc menu is open, so onStop can close it before the screen goes to the
     * background.
     */
    private var menuOpen = false

    companion object {
        /**
         * Request code for the payment screen; onActivityResult re-checks the subscription when it
         * comes back with RESULT_OK.
         */
        const val SUBSCRIBE_NOW_CODE = 10
    }

    /**
     * Starts three parallel requests, each authorised with the stored access token: the content
     * tiles, the slider cards and the shorts row. Each runs on the io scheduler and delivers on
     * the main thread, and each hides its own progress bar whether it succeeds or fails.
     */
    private fun callVideoData() {
        disposable.add(
            apiService.getSubscriptionContents(prefs.getString(Const.ACCESS_TOKEN, null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<SubscriptionResponse>() {
                    override fun onSuccess(homeResponse: SubscriptionResponse) {
                        val progressBar = findViewById<ProgressBar>(R.id.progressBarExclusive)
                        progressBar.visibility = View.GONE
                        // A false or null status leaves the tiles empty. The progress bar is
                        // already hidden, so the section simply shows nothing.
                        if (homeResponse.status == true) {
                            val videosContentList = mutableListOf<VideoContent>()

                            // If data is null the list stays empty, and the Video still gets built
                            // with no items.
                            homeResponse.data?.forEach {
                                videosContentList.add(it.mapToVideoContent())

                            }

                            // Kept in the field so that the view-all button can hand the whole
                            // list to MovieListActivity.
                            video = Video(
                                videosContentList,
                                homeResponse.status,
                                homeResponse.code,
                                homeResponse.links
                            )


                            // Binding errors, such as a null data list hitting the !! in
                            // initExclusiveViews, are reported here and do not crash the activity.
                            try {
                                initExclusiveViews(homeResponse)
                            } catch (e: Throwable) {
                                HelperClass.showError(e, applicationContext)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Both bars are hidden here, so the gold section does not keep spinning
                        // when the content request is the one that fails.
                        val progressBar = findViewById<ProgressBar>(R.id.progressBarGold)
                        progressBar.visibility = View.GONE
                        val progressBarInternal = findViewById<ProgressBar>(R.id.progressBarExclusive)
                        progressBarInternal.visibility = View.GONE
                        // Reuses the shared dialog. If another request already failed, only that
                        // first dialog is shown.
                        if (alertDialog == null)
                            alertDialog = HelperClass.showErrorMessage(e, this@GoldActivity) {
                                recreate()
                            }
                    }
                })
        )

        // Slider cards, which are loaded independently of the tiles. Their progress bar is
        // progressBarGold.
        disposable.add(
            apiService.getSubscriptionSliders(
                prefs.getString(
                    Const.ACCESS_TOKEN,
                    null
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<SubscriptionSlidersResponse>() {
                    override fun onSuccess(subscriptionSliderResponse: SubscriptionSlidersResponse) {
                        val progressBar = findViewById<ProgressBar>(R.id.progressBarGold)
                        progressBar.visibility = View.GONE
                        // Any exception thrown while building the slider is logged and shown, and
                        // it leaves the rest of the screen usable.
                        if (subscriptionSliderResponse.status == true) {
                            try {
                                initSwipeView(subscriptionSliderResponse)
                            } catch (e: Throwable) {
                                Log.e("err", e.localizedMessage ?: "")
                                HelperClass.showError(e, applicationContext)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        val progressBar = findViewById<ProgressBar>(R.id.progressBarGold)
                        progressBar.visibility = View.GONE
                        val progressBarInternal = findViewById<ProgressBar>(R.id.progressBarExclusive)
                        progressBarInternal.visibility = View.GONE
                        if (alertDialog == null)
                            alertDialog = HelperClass.showErrorMessage(e, this@GoldActivity) {
                                recreate()
                            }
                    }

                })
        )

        // Shorts feed for the horizontal row. A success replaces the empty adapter installed in
        // onCreate.
        disposable.add(
            apiService.getShorts(prefs.getString(Const.ACCESS_TOKEN, null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<ShortsResponse>() {
                    override fun onSuccess(homeResponse: ShortsResponse) {
                        val progressBar = findViewById<ProgressBar>(R.id.progressBarTrending)
                        progressBar.visibility = View.GONE
                        if (homeResponse.status == true) {
                            showTrending(homeResponse)
                        }

                    }

                    override fun onError(e: Throwable) {
                        val progressBar = findViewById<ProgressBar>(R.id.progressBarTrending)
                        progressBar.visibility = View.GONE
                        HelperClass.showErrorMessage(e, this@GoldActivity) {
                            recreate()
                        }
                        if (alertDialog == null)
                            alertDialog = HelperClass.showErrorMessage(e, this@GoldActivity) {
                                recreate()
                            }
                    }
                })
        )
    }


    /**
     * Offline dialog that cannot be dismissed. It offers either a retry or a jump to downloads.
     * Retrying reloads only callVideoData, so subscription state and pricing are not fetched on
     * this path.
     */
    private fun checkNoInternet() {

        // This local dialog shadows the shared alertDialog field, so the offline dialog is never
        // counted as the shared error dialog.
        val alertDialog: androidx.appcompat.app.AlertDialog? =
            androidx.appcompat.app.AlertDialog.Builder(
                this@GoldActivity,
                R.style.CustomAlertDialog
            ).create()
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.error_layout, null)
        val ok = dialogView.findViewById<Button>(R.id.ok)
        val title = dialogView.findViewById<TextView>(khalti.R.id.title)
        val message = dialogView.findViewById<TextView>(R.id.msg)

        ok.text = getString(R.string.refresh)
        title.text = getString(R.string.offline_title)
        message.text = getString(R.string.network_error_body)

        // If the device is still offline, the same dialog is rebuilt and shown again. This repeats
        // until a connection is found or the user goes to downloads.
        ok.setOnClickListener {
            alertDialog!!.dismiss()
            if (HelperClass.isOnline(this@GoldActivity))
                callVideoData()
            else
                checkNoInternet()

        }

        // This button is hidden by default in the layout and shown only here. Downloads open with
        // showDownloads=true, which needs no network.
        val btnDownloads = dialogView.findViewById<Button>(R.id.gotoDownloads)
        btnDownloads.visibility = View.VISIBLE
        btnDownloads.setOnClickListener {
            alertDialog!!.dismiss()
            val intent= Intent(this@GoldActivity, DownloadActivity::class.java)
            intent.putExtra("showDownloads",true)
            startActivity(intent)
        }

        alertDialog!!.setView(dialogView)
        alertDialog.window?.attributes?.windowAnimations =
            R.style.DialogAnimation //style id

        // Not cancelable, so back or an outside tap cannot leave the dialog open-ended; the user
        // must press one of its two buttons.
        alertDialog.setCancelable(false)
        alertDialog.show()
        // Copies the window's current attributes and overrides only the width, which is 70% of the
        // screen width; for example, 1080 px gives 756 px. This is applied after show().
        val screenWidth = HelperClass.getScreenWidth(this@GoldActivity)
        val lParams = WindowManager.LayoutParams()
        lParams.copyFrom(alertDialog.window?.attributes)
        lParams.width = (screenWidth * 0.7f).toInt()


        alertDialog.window?.attributes = lParams
    }

    /**
     * Hides the subscribe card at once if the cached flag says subscribed, then asks the server
     * and updates both the flag and the card. With no access token it stops after the cached
     * check, so no request is made.
     */
    private fun checkSubscription() {
        if (prefs.getBoolean(Const.IS_SUBSCRIBED, false)) {
            val buttonLayout = findViewById<CardView>(R.id.subscribeNowCardView)
            buttonLayout.visibility = View.GONE
        }
        val token = prefs.getString(Const.ACCESS_TOKEN, "") ?: ""
        // A null token is first turned into an empty string, so a missing token and an empty token
        // both return here.
        if (token.isEmpty()) return
        disposable.add(
            apiService.isSubscribed(prefs.getString(Const.ACCESS_TOKEN, null))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                    override fun onSuccess(t: JsonObject) {
                        // A missing status field counts as false, which sends the response to the
                        // error-code branch.
                        val status = if (t.has("status")) t.get("status").asBoolean else false
                        if (status) {

                            // The server's answer overwrites the cached flag both ways, so a
                            // lapsed subscription shows the subscribe card again.
                            if (t.get("isSubscribed").asBoolean) {
                                PrefUtils.set(prefs, Const.IS_SUBSCRIBED, true)
                                val buttonLayout = findViewById<CardView>(R.id.subscribeNowCardView)
                                buttonLayout.visibility = View.GONE
                            } else {
                                PrefUtils.set(prefs, Const.IS_SUBSCRIBED, false)
                                val buttonLayout = findViewById<CardView>(R.id.subscribeNowCardView)
                                buttonLayout.visibility = View.VISIBLE
                            }
                        } else {
                            // Missing fields fall back to empty strings, so the code comparison
                            // below simply fails.
                            val customCode = if (t.has("customCode")) t.get("customCode").asString else ""
                            val message = if (t.has("message")) t.get("message").asString else ""

                            // Too many devices: clear the stored session and start over
                            if (customCode == "DEVICE_LIMIT_REACHED") {
                            if (alertDialog == null) {
                                alertDialog = HelperClass.showErrorMessage(Throwable(message), this@GoldActivity) {
                                    // Clears every stored preference, including the token, then
                                    // restores FIRST_TIME_LOADED so that the recreated screen does
                                    // not replay the menu tutorial.
                                    prefs.edit().clear().apply()
                                    PrefUtils.set(prefs, Const.FIRST_TIME_LOADED, true)
                                    recreate()
                                }
                            }
                            }
                        }
                    }

                    // On any failure the subscribe card is shown, even if the cached flag had
                    // hidden it.
                    override fun onError(e: Throwable) {
                        Log.e("reelhouseapp", "checkSubscription error: ", e)
                        if (alertDialog == null)
                            alertDialog = HelperClass.showErrorMessage(e, this@GoldActivity) {
                                recreate()
                            }
                        val buttonLayout = findViewById<CardView>(R.id.subscribeNowCardView)
                        buttonLayout.visibility = View.VISIBLE
                    }

                })
        )
    }

    /**
     * Moves an arc menu item from its laid-out position onto the fab. Its offset is the fab
     * position minus the item position; for example, a fab at (40,60) and an item at (240,60) give
     * dx=-200 and dy=0.
     */
    private fun createHideItemAnimator(item: View): Animator {
        val dx = findViewById<ImageView>(R.id.fab).x - item.x
        val dy = findViewById<ImageView>(R.id.fab).y - item.y

        val anim = ObjectAnimator.ofPropertyValuesHolder(
            item,
            AnimatorUtils.rotation(0f, 0f),
            AnimatorUtils.translationX(0f, dx),
            AnimatorUtils.translationY(0f, dy)
        )

        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Marks the item GONE once it reaches the fab, and puts it back on its arc
                // position, from where the next show measures its offset to the fab.
                item.visibility = View.GONE
                item.translationX = 0f
                item.translationY = 0f
            }
        })

        return anim
    }

    /**
     * Mirror of the hide animation. It starts the item on the fab and moves it back to its arc
     * position.
     */
    private fun createShowItemAnimator(item: View): Animator {
        val dx: Float = findViewById<ImageView>(R.id.fab).x - item.x
        val dy: Float = findViewById<ImageView>(R.id.fab).y - item.y

        // Translation is preset to the fab offset, so the item sits over the fab before the
        // animator's first frame. The item is shown again, as the last hide left it GONE.
        item.rotation = 0f
        item.translationX = dx
        item.translationY = dy
        item.visibility = View.VISIBLE

        // The rotation runs from 720 to 0, so the item turns twice while it flies out to its spot.
        return ObjectAnimator.ofPropertyValuesHolder(
            item,
            AnimatorUtils.rotation(720f, 0f),
            AnimatorUtils.translationX(dx, 0f),
            AnimatorUtils.translationY(dy, 0f)
        )
    }

    /**
     * Loads the subscription's end date, name and prices. Only a status of true with code 200
     * stores them and attaches the subscribe card's click handler, so the card does not react to
     * taps from this code until that succeeds.
     */
    private fun getExpirationDate() {
        disposable.add(
            apiService.getSubscription()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<SubscriptionPriceResponse>() {
                    override fun onSuccess(t: SubscriptionPriceResponse) {
                        if (t.status && t.code == 200) {
                            PrefUtils.set(prefs, Const.SUBSCRIPTION_END_DATE, t.data.endDate!!)
                            // handleSubscribeNow is only reached through this listener, so by the
                            // time it runs the price fields and the end-date preference have been
                            // filled.
                            findViewById<CardView>(R.id.subscribeNowCardView).setOnClickListener {
                                handleSubscribeNow()
                            }
                            PrefUtils.set(prefs, Const.SUBSCRIPTION_NAME, t.data.name)
                            PrefUtils.set(prefs, Const.SUBSCRIPTION_PRICE, t.data.price)
                            PrefUtils.set(prefs, Const.SUBSCRIPTION_PRICE_DOLLAR, t.data.priceDollar)

                            subscriptionName = t.data.name
                            subscriptionPrice = t.data.price
                            subscriptionPriceDollar = t.data.priceDollar
                        }
                    }

                    override fun onError(e: Throwable) {
                        HelperClass.showErrorMessage(e, this@GoldActivity) {
                            recreate()
                        }
                    }

                })
        )
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns it in pixels. If the
     * resource is not found, the id is 0 and the method returns 0.
     */
    private fun getStatusBarHeight(): Int {
        var result = 0
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * Confirmation dialog for buying the subscription. Logged-in users go to the payment list for
     * a result; others get a toast and the login screen. The dialog is cancelled in both cases.
     */
    private fun handleSubscribeNow() {
        val alertDialog: androidx.appcompat.app.AlertDialog? =
            androidx.appcompat.app.AlertDialog.Builder(
                this@GoldActivity, R.style.SubscriptionDialog
            ).create()
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.subscription_confirmation_layout, null)
        val msg = dialogView.findViewById<TextView>(R.id.msg)

        // The end date comes from preferences written by getExpirationDate. An empty default is
        // used if the key is missing.
        msg.text = resources.getString(
            R.string.goldSubscriptionConfirmationBody,
            prefs.getString(
                Const.SUBSCRIPTION_END_DATE,
                ""
            )
        )


        val subscribe = dialogView.findViewById<Button>(R.id.continueSubscribe)
        subscribe.setOnClickListener {
            // The payment screen is given the purchase details through preferences, under the same
            // keys used for a video purchase, with the type set to "subscription".
            if (prefs.getBoolean(Const.IS_LOGGED_IN, false)) {
                val intent = Intent(this@GoldActivity, PaymentListActivity::class.java)
                PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_NAME, subscriptionName)
                PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_PRICE, subscriptionPriceDollar)
                PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, subscriptionPrice)
                PrefUtils.set(
                    prefs,
                    Const.CURRENT_PLAYING_VIDEO_DETAIL_PAGE_URL,
                    "https://reelhouse.example/subscription"
                )
                PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_TYPE, "subscription")
                // The result comes back to onActivityResult under SUBSCRIBE_NOW_CODE.
                startActivityForResult(intent, SUBSCRIBE_NOW_CODE)
            } else {
                Toast.makeText(this@GoldActivity, "You need to Login first", Toast.LENGTH_SHORT)
                    .show()
                val intent = Intent(this@GoldActivity, LoginActivity::class.java)
                intent.putExtra("activity", "gold")
                startActivity(intent)
            }
            // The confirmation dialog is cancelled whichever branch ran.
            alertDialog!!.cancel()
        }

        alertDialog!!.setView(dialogView)
        alertDialog.window?.attributes?.windowAnimations =
            R.style.DialogAnimation //style id

        alertDialog.setCancelable(true)
        alertDialog.show()
        // Size is managed by DialogsUtils with a factor of 0.80, applied after show().
        DialogsUtils.manageLoadingDisplaySize(this, alertDialog, 0.80f)
    }

    /**
     * Passes the whole tile list as a Parcelable inside a nested bundle under myBundle, tagged
     * with type Gold.
     */
    private fun handleViewAllMovies(video: Video) {
        val bundle = Bundle()
        val intent = Intent(this, MovieListActivity::class.java)
        bundle.putParcelable("video", video)
        bundle.putString("type", "Gold")
        intent.putExtra("myBundle", bundle)
        startActivity(intent)
    }

    /**
     * Closes the arc menu. If the tutorial is unfinished it also undoes the first-run highlighting
     * that showMenu applied, stops both pulse animators and marks the tutorial as done. It then
     * animates every item back onto the fab and only hides menu_layout when the set ends.
     */
    private fun hideMenu() {
        findViewById<View>(R.id.blackOverlay).visibility = View.GONE
        // Restores the light arc and white icons and labels. These are the inverse of the dark arc
        // and gray_1 colours that showMenu set.
        if (!prefs.getBoolean(Const.FIRST_TIME_LOADED, false)) {
            findViewById<TextView>(R.id.firstTimeText).visibility = View.GONE
            findViewById<TextView>(R.id.firstTimeTextNepali).visibility = View.GONE
            findViewById<ImageView>(R.id.firstTimeArrow).visibility = View.GONE
            findViewById<ArcLayout>(R.id.arc_layout).setArcColor(
                ContextCompat.getColor(this, R.color.arc_color_light)
            )
            DrawableCompat.setTint(
                DrawableCompat.wrap(findViewById<ImageView>(R.id.my_account_image).drawable),
                ContextCompat.getColor(this, R.color.white)
            )
            DrawableCompat.setTint(
                DrawableCompat.wrap(findViewById<ImageView>(R.id.download_img).drawable),
                ContextCompat.getColor(this, R.color.white)
            )
            DrawableCompat.setTint(
                DrawableCompat.wrap(findViewById<ImageView>(R.id.settings_img).drawable),
                ContextCompat.getColor(this, R.color.white)
            )
            findViewById<TextView>(R.id.my_account_text).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            )
            findViewById<TextView>(R.id.downloads_text).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            )
            findViewById<TextView>(R.id.settings_text).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            )
            tutorialAnimator?.cancel()
            arrowAnimator?.cancel()
            // Once this is written, showMenu skips the hints and onResume stops scheduling
            // tutorialRunnable.
            PrefUtils.set(prefs, Const.FIRST_TIME_LOADED, true)
        }

        val animList = ArrayList<Animator>()

        // Children are collected last to first, but the set plays them together, so the order does
        // not change the timing.
        for (i in findViewById<ArcLayout>(R.id.arc_layout).childCount - 1 downTo 0) {
            val item = findViewById<ArcLayout>(R.id.arc_layout).getChildAt(i)
            val anim = createHideItemAnimator(item)
            animList.add(anim)
        }

        val animSet = AnimatorSet()
        // 400 ms with an anticipate curve: each item pulls back slightly before flying to the fab.
        animSet.duration = 400
        animSet.interpolator = AnticipateInterpolator()
        animSet.playTogether(animList)
        animSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // The container is hidden only after the items reach the fab, so they stay visible
                // for the whole animation.
                findViewById<FrameLayout>(R.id.menu_layout).visibility = View.GONE
            }
        })
        animSet.start()
    }

    /**
     * Fills up to four fixed tiles from the first four content items. Each tile's title text and
     * card open that item's detail page.
     */
    private fun initExclusiveViews(response: SubscriptionResponse) {

        val listImageView = listOf(
            findViewById<ImageView>(R.id.exclusiveImageView00),
            findViewById<ImageView>(R.id.exclusiveImageView01),
            findViewById<ImageView>(R.id.exclusiveImageView10),
            findViewById<ImageView>(R.id.exclusiveImageView11)
        )
        val listTextView = listOf(
            findViewById<TextView>(R.id.exclusiveTextView00),
            findViewById<TextView>(R.id.exclusiveTextView01),
            findViewById<TextView>(R.id.exclusiveTextView10),
            findViewById<TextView>(R.id.exclusiveTextView11)
        )
        val listCardViews = listOf(
            findViewById<CardView>(R.id.exclusiveCardView00),
            findViewById<CardView>(R.id.exclusiveCardView01),
            findViewById<CardView>(R.id.exclusiveCardView10),
            findViewById<CardView>(R.id.exclusiveCardView11)
        )

        for (imgPos in 0..3) {
            // Stops at the item count. For example, 2 items fill tiles 0 and 1 and break at imgPos
            // 2, leaving tiles 2 and 3 as the layout defines them. A null data list throws here,
            // and the caller catches it.
            if (response.data!!.size -1 < imgPos) break
            // The two middle tiles show the poster, the corner tiles the cover image
            val imgAdr = if (imgPos == 1 || imgPos == 2) response.data!![imgPos].poster else response.data!![imgPos].coverImage
            // The image loads asynchronously into the tile's ImageView.
            Glide.with(this).load(imgAdr).into(listImageView[imgPos])
            listTextView[imgPos].text = response.data!![imgPos].title
            listTextView[imgPos].visibility = View.VISIBLE
            listTextView[imgPos].setOnClickListener {
                movieItemClicked(response.data!![imgPos])
            }
            listCardViews[imgPos].visibility = View.VISIBLE
            listCardViews[imgPos].setOnClickListener {
                movieItemClicked(response.data!![imgPos])
            }
        }
    }

    /**
     * Anchors the arc to the top-left corner and offsets the close button from the status bar. It
     * also makes the fab and the close button toggle the menu, each one disabling or re-enabling
     * the fab so that it cannot reopen an open menu.
     */
    private fun manageArcLayout() {
        findViewById<ArcLayout>(R.id.arc_layout).setArc(Arc.TOP_LEFT)
        val layoutParams = findViewById<RelativeLayout>(R.id.closeMenu).layoutParams as FrameLayout.LayoutParams
        // The status bar height plus 10 px is used for both margins; for example, a 63 px status
        // bar gives margins of 73 px.
        layoutParams.topMargin = getStatusBarHeight() + 10
        layoutParams.leftMargin = getStatusBarHeight() + 10
        findViewById<RelativeLayout>(R.id.closeMenu).layoutParams = layoutParams
        findViewById<ImageView>(R.id.fab).setOnClickListener {
            menuOpen = true
            showMenu()
            findViewById<ImageView>(R.id.fab).isClickable = false
        }

        findViewById<RelativeLayout>(R.id.closeMenu).setOnClickListener {
            menuOpen = false
            hideMenu()
            findViewById<ImageView>(R.id.fab).isClickable = true
        }
    }

    /**
     * On tablets, the arc's axis radius is set to 250; phones keep the radius from the layout.
     */
    private fun manageTabletLayout() {
        if (isTablet) findViewById<ArcLayout>(R.id.arc_layout).setAxisRadius(250)
    }

    /**
     * Converts the tapped item to a VideoContent for the detail screen and tags the source as
     * gold. The launch intent carries FLAG_ACTIVITY_NEW_TASK.
     */
    private fun movieItemClicked(subscriptionContent: SubscriptionContent) {
        val bundle = Bundle()
        val intent = Intent(this, VideoDetailActivity::class.java)
        bundle.putParcelable("sliderData", subscriptionContent.mapToVideoContent())
        bundle.putString("source", "gold")
        intent.putExtra("myBundle", bundle)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * Opens the arc menu by showing the overlay and container, then flying every item out from the
     * fab with an overshoot. On a first run, the end listener dims the menu and starts the pulsing
     * hints.
     */
    private fun showMenu() {
        findViewById<View>(R.id.blackOverlay).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.menu_layout).visibility = View.VISIBLE

        val list = ArrayList<Animator>()
        val count = findViewById<ArcLayout>(R.id.arc_layout).childCount
        // createShowItemAnimator moves each item onto the fab and makes it visible before the set
        // starts, so no item flashes at its final spot.
        for (i in 0 until count) {
            val item: View = findViewById<ArcLayout>(R.id.arc_layout).getChildAt(i)
            val anim: Animator = createShowItemAnimator(item)
            list.add(anim)
        }

        val animSet = AnimatorSet()
        animSet.duration = 400
        animSet.interpolator = OvershootInterpolator()
        animSet.playTogether(list)
        animSet.start()
        // This listener is added after start(). It still receives the end callback, because the
        // set finishes on a later frame.
        animSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // On first launch, highlight the menu and pulse the tutorial entry
                if (!prefs.getBoolean(Const.FIRST_TIME_LOADED, false)) {
                    findViewById<TextView>(R.id.firstTimeText).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.firstTimeTextNepali).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.firstTimeArrow).visibility = View.VISIBLE
                    findViewById<ArcLayout>(R.id.arc_layout).setArcColor(
                        ContextCompat.getColor(this@GoldActivity, R.color.arc_color_dark)
                    )
                    DrawableCompat.setTint(
                        DrawableCompat.wrap(findViewById<ImageView>(R.id.my_account_image).drawable),
                        ContextCompat.getColor(this@GoldActivity, R.color.gray_1)
                    )
                    DrawableCompat.setTint(
                        DrawableCompat.wrap(findViewById<ImageView>(R.id.download_img).drawable),
                        ContextCompat.getColor(this@GoldActivity, R.color.gray_1)
                    )
                    DrawableCompat.setTint(
                        DrawableCompat.wrap(findViewById<ImageView>(R.id.settings_img).drawable),
                        ContextCompat.getColor(this@GoldActivity, R.color.gray_1)
                    )
                    findViewById<TextView>(R.id.my_account_text).setTextColor(
                        ContextCompat.getColor(
                            this@GoldActivity,
                            R.color.gray_1
                        )
                    )
                    findViewById<TextView>(R.id.downloads_text).setTextColor(
                        ContextCompat.getColor(
                            this@GoldActivity,
                            R.color.gray_1
                        )
                    )
                    findViewById<TextView>(R.id.settings_text).setTextColor(
                        ContextCompat.getColor(
                            this@GoldActivity,
                            R.color.gray_1
                        )
                    )

                    // Both animators share these holders, which scale from 1.0 to 1.25.
                    val scaleXHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.25f)
                    val scaleYHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.25f)
                    tutorialAnimator = ObjectAnimator.ofPropertyValuesHolder(
                        findViewById<RelativeLayout>(R.id.tutorial),
                        scaleXHolder,
                        scaleYHolder
                    )
                    // 1000 ms per leg, reversing and repeating forever: the view grows for 1 s,
                    // shrinks for 1 s, and so on until it is cancelled.
                    tutorialAnimator!!.duration = 1000
                    tutorialAnimator!!.repeatMode = ObjectAnimator.REVERSE;
                    tutorialAnimator!!.repeatCount = ObjectAnimator.INFINITE;
                    tutorialAnimator!!.start()
                    arrowAnimator = ObjectAnimator.ofPropertyValuesHolder(
                        findViewById<ImageView>(R.id.firstTimeArrow),
                        scaleXHolder,
                        scaleYHolder
                    )
                    arrowAnimator!!.duration = 1000
                    arrowAnimator!!.repeatMode = ObjectAnimator.REVERSE;
                    arrowAnimator!!.repeatCount = ObjectAnimator.INFINITE;
                    arrowAnimator!!.start()
                }
            }
        })
    }

    /**
     * Replaces the empty placeholder adapter with the shorts list. A null data field is passed
     * through unchanged.
     */
    private fun showTrending(shortsResponse: ShortsResponse) {
        findViewById<RecyclerView>(R.id.shortsRecyclerView).adapter =
            ShortsRecyclerViewAdapter(shortsResponse.data, applicationContext)
    }

    /**
     * Swipe-up on a slider card has no effect on this screen.
     */
    override fun onSwipeUp() {
    }

    /**
     * Sets up the slider to show up to three horizontal cards, sized to the swipe view's current
     * width and height, and adds one card per item. A removal listener re-adds cards, so the deck
     * never runs out, and with more than one item a timer swipes every five seconds.
     */
    fun initSwipeView(response: SubscriptionSlidersResponse) {
        val size = HelperClass.getDisplaySize(this)
        val width = size.x
        val height = size.y
        val dimension = Point(width, height)
        // Undo is enabled. The view's own width and height are read here, so they are only correct
        // once it has been laid out; this method runs from a network callback, after the first
        // layout.
        findViewById<SwipeDirectionalView>(R.id.swipeViewGold).builder.setSwipeType(SwipePlaceHolderView.SWIPE_TYPE_HORIZONTAL)
            .setDisplayViewCount(3).setIsUndoEnabled(true).setHeightSwipeDistFactor(10f)
            .setWidthSwipeDistFactor(5f).setSwipeDecor(
                SwipeDecor().setViewWidth(
                    findViewById<SwipeDirectionalView>(R.id.swipeViewGold).width
                ).setViewHeight(
                    findViewById<SwipeDirectionalView>(R.id.swipeViewGold).height
                ).setViewGravity(Gravity.TOP).setSwipeAnimTime(300)
            )
        // Re-add a card for every one swiped away so the slider loops endlessly
        findViewById<SwipePlaceHolderView>(R.id.swipeViewGold).addItemRemoveListener(object :
            ItemRemovedListener {
            // Each removed card is replaced by the card at swipeUpCounter. With 3 items,
            // successive removals re-add items 0, 1, 2, 0, and so on.
            override fun onItemRemoved(index: Int) {
                findViewById<SwipePlaceHolderView>(
                    R.id.swipeViewGold
                ).addView(
                    TinderCardSubscription(
                        applicationContext, response.data!![swipeUpCounter], dimension, this@GoldActivity
                    )
                )
                // Wraps to 0 after the last index. With a single item, the same card is re-added
                // each time.
                if (swipeUpCounter == response.data!!.size - 1) swipeUpCounter = 0 else swipeUpCounter++
            }

        })
        // The first pass adds every item in order. The removal listener is already in place, so
        // cards swiped from here on are recycled.
        response.data?.forEach { videoData ->
            findViewById<SwipePlaceHolderView>(
                R.id.swipeViewGold
            ).addView(
                TinderCardSubscription(
                    applicationContext, videoData, dimension, this@GoldActivity
                )
            )
        }

        // The timer is started only for two or more items, so a single card does not auto-swipe.
        if (response.data!!.size > 1) {
            swipeHandler = Handler(Looper.getMainLooper())
            swipeHandler!!.postDelayed(swipeRunnable, 5000L)
        }
    }

    // Swipes the slider automatically every five seconds
    private val swipeRunnable: Runnable = object : Runnable {
        // Each automatic swipe removes the top card, which calls onItemRemoved and keeps the deck
        // full. The runnable reposts itself until onDestroy removes it.
        override fun run() {
            findViewById<SwipeDirectionalView>(R.id.swipeViewGold).doSwipe(true)
            swipeHandler!!.postDelayed(this, 5000L)
        }
    }

    /**
     * Re-checks the subscription so that the subscribe card reflects a purchase made on the
     * payment screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SUBSCRIBE_NOW_CODE && resultCode == Activity.RESULT_OK) {
            checkSubscription()
        }
        checkSubscription()
    }

    /**
     * The back-navigation animation pair is applied after the activity finishes.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }

    /**
     * Preferences, the tablet flag and the ApiService must be set up before any loader or listener
     * below uses them. The three loaders start only when online; otherwise the offline dialog is
     * shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gold)
        // All state in this screen is read from and written to this named preference file.
        prefs = PrefUtils.customPrefs(this, Const.preferenceName)
        isTablet = resources.getBoolean(R.bool.isTablet)
        apiService = ApiClient.getClient(applicationContext)!!.create(ApiService::class.java)
        screenWidth = HelperClass.getScreenWidth(this)
        PrefUtils.set(prefs, Const.SCREEN_WIDTH, screenWidth)

        // Tapping the dark overlay behind the menu closes it, as the close button does, and also
        // stops the tutorial pulses.
        findViewById<View>(R.id.blackOverlay).setOnClickListener {
            tutorialAnimator?.cancel()
            arrowAnimator?.cancel()
            menuOpen = false
            hideMenu()
            findViewById<ImageView>(R.id.fab).isClickable = true
        }

        manageArcLayout()
        manageTabletLayout()

        // A null extra shows nothing. An empty code shows the empty-coupon dialog, and any other
        // value is shown to the user.
        val couponCode = intent.getStringExtra("couponCode")
        if (couponCode != null) {
            if (couponCode.isNotEmpty()) {
                DialogsUtils.showCouponCode(couponCode, this)
            } else if (couponCode.isEmpty()) {
                DialogsUtils.showEmptyCouponCode(this)
            }
        }

        // This stops the onResume that follows onCreate from repeating checkSubscription.
        firstLoad = true
        if (HelperClass.isOnline(this)) {
            checkSubscription()
            callVideoData()
            getExpirationDate()
        } else {
            checkNoInternet()
        }

        findViewById<RelativeLayout>(R.id.settings).setOnClickListener {
            startActivity(
                Intent(
                    this@GoldActivity,
                    SettingsActivity::class.java
                )
            )
        }
        HelperClass.changeShapeBgColor(
            Color.parseColor("#90000000"),
            findViewById(R.id.closeMenu),
            0,
            Color.parseColor("#90000000"),
            30f
        )

        findViewById<RelativeLayout>(R.id.downloads).setOnClickListener {
            if (prefs.getBoolean(Const.IS_LOGGED_IN, false)) {
                val intent=Intent(this@GoldActivity,DownloadActivity::class.java)
                intent.putExtra("showDownloads",true)
                startActivity(intent)
            } else {
                Toast.makeText(this@GoldActivity, "You need to Login first", Toast.LENGTH_SHORT)
                    .show()
                val intent =
                    Intent(this@GoldActivity, LoginActivity::class.java)
                intent.putExtra("activity", "myAccount")
                startActivity(intent)
            }
        }

        findViewById<RelativeLayout>(R.id.tutorial).setOnClickListener {
            startActivity(Intent(this@GoldActivity, TutorialActivity::class.java))
        }

        findViewById<RelativeLayout>(R.id.myAccount).setOnClickListener {
            if (prefs.getBoolean(Const.IS_LOGGED_IN, false)) {
                startActivity(
                    Intent(
                        this@GoldActivity,
                        MyAccountActivity::class.java
                    )
                )
            } else {
                Toast.makeText(this@GoldActivity, "You need to Login first", Toast.LENGTH_SHORT)
                    .show()
                val intent =
                    Intent(this@GoldActivity, LoginActivity::class.java)
                intent.putExtra("activity", "myAccount")
                startActivity(intent)
            }
        }

        findViewById<ImageView>(R.id.search).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    SearchActivity::class.java
                )
            )
        }
        findViewById<ImageView>(R.id.notification).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    NotificationListActivity::class.java
                )
            )
        }

        findViewById<ImageView>(R.id.news).setOnClickListener {
            startActivity(Intent(this, NewsFeedActivity::class.java))
        }

        //change status bar color
        window.statusBarColor = ContextCompat.getColor(this, R.color.translucent)
        // statusBarColor only takes effect while the window draws system bar backgrounds. The
        // later goldActivityBackground value overrides the earlier translucent one.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.goldActivityBackground)

        // Each child's width is forced to the RecyclerView's width divided by 2.5, so two and a
        // half shorts are visible; for example, a width of 1000 px gives children 400 px wide.
        findViewById<RecyclerView>(R.id.shortsRecyclerView).layoutManager =
            object : LinearLayoutManager(this, RecyclerView.HORIZONTAL, false) {
                override fun checkLayoutParams(lp: RecyclerView.LayoutParams?): Boolean {
                    lp?.width = (width / 2.5).toInt()
                    return true
                }
            }
        // An empty adapter is attached at once, and showTrending swaps it when the shorts arrive.
        findViewById<RecyclerView>(R.id.shortsRecyclerView).adapter =
            ShortsRecyclerViewAdapter(listOf(), this)
        findViewById<RecyclerView>(R.id.shortsRecyclerView).setHasFixedSize(true)

        // Does nothing until callVideoData has built the video list.
        findViewById<Button>(R.id.viewAllMoviesButton).setOnClickListener {
            video?.let { handleViewAllMovies(video = it) }
        }
    }

    /**
     * Cancels pending requests and removes both posted runnables, so no callback touches views
     * after the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable.dispose()
        if (tutorialHandler != null) tutorialHandler!!.removeCallbacks(tutorialRunnable)
        if (swipeHandler != null) swipeHandler!!.removeCallbacks(swipeRunnable)
    }

    override fun onResume() {
        super.onResume()
        // Re-checks the subscription whenever the screen returns, except on the first resume after
        // onCreate.
        if (!firstLoad) checkSubscription()
        firstLoad = false
        // Until the tutorial is marked done, each resume schedules the menu to open by itself
        // after one second.
        if (!prefs.getBoolean(Const.FIRST_TIME_LOADED, false)) {
            tutorialHandler = Handler(Looper.getMainLooper())
            tutorialHandler!!.postDelayed(tutorialRunnable, 1000)
        }
    }

    /**
     * Closes an open menu before stopping, so the screen comes back with the menu shut and the fab
     * clickable.
     */
    override fun onStop() {
        if (menuOpen) {
            menuOpen = false
            hideMenu()
            findViewById<ImageView>(R.id.fab).isClickable = true
        }
        super.onStop()
        // The error dialog is dismissed when the screen stops, so a later failure shows its own.
        if (alertDialog != null) alertDialog!!.dismiss()
        alertDialog = null
    }

    // Opens the menu once so the first-time hints are shown
    private val tutorialRunnable = Runnable {
        // Same steps as a fab tap. Because FIRST_TIME_LOADED is still false, showMenu's end
        // listener adds the hints and pulses.
        menuOpen = true
        showMenu()
        findViewById<ImageView>(R.id.fab).isClickable = false
    }
}
