/*
 * Shows the detail screen for one video title and sends the viewer on to playback, download,
 * purchase or casting. onCreate reads a bundle that carries either a ready VideoContent or an id.
 * With an id, getSliderData fetches the detail first; either way initializeViews then fills the
 * screen, reads the local download index and wires the buttons. Play and Download pass login
 * checks and then checkIfAlreadyPaid, which asks the server whether the title is bought and then
 * casts, plays locally, starts a download or opens the plan dialog. Most data reaches the player,
 * payment and download screens through preference keys written just before each startActivity,
 * with only a few intent extras. Every network call is held in one CompositeDisposable that is
 * cleared in onDestroy.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.downloads.DownloadUtil
import com.cyvedex.YoutubeVideoPlayerProject.local.VideoDao
import com.cyvedex.YoutubeVideoPlayerProject.models.VideoContent
import com.cyvedex.YoutubeVideoPlayerProject.models.VideoDetailResponse
import com.cyvedex.YoutubeVideoPlayerProject.models.VideoLogIdModel
import com.cyvedex.YoutubeVideoPlayerProject.models.VideoModel
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.DialogsUtils
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils
import com.google.android.exoplayer2.ext.cast.CastPlayer
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadIndex
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.common.images.WebImage
import com.google.gson.JsonObject

import dagger.hilt.android.AndroidEntryPoint

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.HashMap

import javax.inject.Inject

import org.json.JSONObject

@AndroidEntryPoint(AppCompatActivity::class)
class VideoDetailActivity : Hilt_VideoDetailActivity() {
    /**
     * Holds every pending request (detail fetch, purchase check, coupon, log update), so clearing
     * it in onDestroy stops their callbacks from touching views after the screen is gone.
     */
    private val disposable = CompositeDisposable()
    lateinit var apiService: ApiService
    lateinit var prefs: SharedPreferences
    /**
     * Created by showPlanDialog each time the plan dialog opens, so onPause must check
     * isInitialized before it cancels it.
     */
    lateinit var subscriptionConfirmationDialog: AlertDialog
    /**
     * Rebuilt on each call to openCouponCode; verifyCoupon dismisses it whether the request
     * succeeds or fails.
     */
    lateinit var couponCodebuilder: AlertDialog
    private var source: String? = null
    /**
     * Nullable copy of the title as it arrives, from the intent bundle or from a detail response;
     * initializeViews copies it into sliderData with a non-null assertion.
     */
    var _sliderData: VideoContent? = null
    /**
     * Non-null title the rest of the screen reads; it stays uninitialized until initializeViews
     * first runs, and onResume uses that to decide whether to refresh.
     */
    lateinit var sliderData: VideoContent
    private var subscriptionName = "StreamPlus Gold"
    var screenWidth = 0
    /**
     * Left uninitialized when CastContext cannot be created, and checkForCast then falls back to
     * local playback.
     */
    private lateinit var castContext: CastContext

    //variables for download
    private lateinit var downloadIndex: DownloadIndex
    /**
     * Entry for the current title in the local download index, looked up again by loadDownloads
     * before each decision; null when the title was never queued.
     */
    private var download: Download? = null

    @Inject
    lateinit var videoDao: VideoDao

    private var downloads: HashMap<String, Download>? = null

    /**
     * Plays the reverse slide animation so leaving the screen matches the way it was entered.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }

    /**
     * Order matters here: the window goes edge-to-edge before the layout is set, services and
     * prefs are ready before any request, and the bundle decides whether the screen fills at once
     * or after a fetch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 30 and later use setDecorFitsSystemWindows; older versions use the layout flags.
        // Either way content draws under the status bar, which is why manageDrawable pushes the
        // back button down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false)
        } else {
            getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        }
        setContentView(R.layout.activity_video_detail)
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)

        // CastContext can fail, for example on a device without the services it needs; the failure
        // is only logged so the screen still works without casting.
        try {
            castContext = CastContext.getSharedInstance(this)
        } catch (e: IllegalStateException) {
            Log.e("streamapp", "cast context exception", e)
        } catch (e: Throwable) {
            Log.e("streamapp", "cast context exception", e)
        }
        prefs = PrefUtils.customPrefs(this, Const.preferenceName)
        apiService = ApiClient.getClient(applicationContext)!!.create(
            ApiService::class.java
        )
        screenWidth = HelperClass.getScreenWidth(this)
        manageScreenLayout()
        findViewById<ImageView>(R.id.backBtn).setOnClickListener { v: View? ->
            finish()
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
        }
        // The caller must supply "myBundle", because the non-null assertion below throws
        // otherwise; "id" defaults to an empty string when missing.
        val args = intent.getBundleExtra("myBundle")

        _sliderData = args!!.getParcelable("sliderData")
        source = args.getString("source", "")
        id = args.getString("id", "")
        // An empty id means the bundle already carries a full VideoContent; otherwise the detail
        // is fetched in the foreground with a progress dialog, and initializeViews runs only when
        // that fetch succeeds.
        if (id.isNullOrEmpty()) {
            initializeViews()
        } else {
            getSliderData(
                id!!, false
            )
        }
        // The buy button opens the coupon dialog, not a payment screen; paid plans are offered
        // from showPlanDialog.
        findViewById<CardView>(R.id.buyButton).setOnClickListener { v: View? ->
            showCouponDialog()
        }
    }

    private var id: String? = null

    /**
     * Clears the shared progress dialog reference kept in HelperClass so it does not hold this
     * activity after destruction, then disposes pending requests.
     */
    override fun onDestroy() {
        super.onDestroy()
        HelperClass.progressDialog = null
        disposable.clear()
    }

    /**
     * Cancels the plan dialog when the screen is paused, so it is not still open when the viewer
     * returns from payment or another screen.
     */
    override fun onPause() {
        super.onPause()
        if (::subscriptionConfirmationDialog.isInitialized) {
            subscriptionConfirmationDialog.cancel()
        }
    }

    private fun manageScreenLayout() {
    }

    /**
     * Can run more than once, on first load and after each successful refresh. Each run rebinds
     * the views and click listeners and checks the download state again.
     */
    private fun initializeViews() {
        sliderData = _sliderData!!
        manageDrawable()
        changeContent()
        manageLayoutSize()
        manageDownload()
    }

    /**
     * Refreshes the detail silently each time the screen comes back, so a purchase or subscription
     * made elsewhere changes the badge and buttons. On first start it runs only if onCreate
     * already filled sliderData from the bundle.
     */
    override fun onResume() {
        super.onResume()
        if(::sliderData.isInitialized){
            getSliderData(
                "${sliderData.id}", true
            )
        }
    }

    /**
     * Adds the status bar height plus 5 px to the back button's top margin; with a 63 px status
     * bar the margin becomes 68.
     */
    private fun manageDrawable() {
        val backBtn = findViewById<ImageView>(R.id.backBtn)
        val backLayoutParams = backBtn.layoutParams as ConstraintLayout.LayoutParams
        backLayoutParams.topMargin = statusBarHeight + 5
    }

    /**
     * Binds the title's data to the views and sets each button's click handling from the title's
     * flags and the stored login and subscription state.
     */
    private fun changeContent() {
        val ratingBar = findViewById<RatingBar>(R.id.ratingBar)
        // A missing rating shows as zero stars.
        ratingBar.rating = sliderData.rating ?: 0f
        val options = RequestOptions().transforms(CenterCrop())
        Glide.with(applicationContext).load(sliderData.backgroundImage).apply(options)
            .into(findViewById<ImageView>(R.id.banner))
        Glide.with(applicationContext).load(sliderData.poster).apply(options)
            .into(findViewById<ImageView>(R.id.poster))

        // The badge text is set in steps, and a later step overwrites an earlier one. For example,
        // with isBought true and isUnderSubscription not true, the badge ends as the free label;
        // with isBought true and a subscribed user, it ends as the subscribed label.
        if (sliderData.isBought == true) {
            findViewById<TextView>(R.id.videoType).text = resources.getString(R.string.bought)
            HelperClass.changeShapeBgColor(
                ContextCompat.getColor(this, R.color.colorGreen), findViewById(R.id.videoType),
                0, ContextCompat.getColor(this, R.color.colorWhite), 10f
            )
            findViewById<CardView>(R.id.buyButton).visibility = View.GONE
        }

        // Under subscription the gold label shows only when the user is not subscribed and
        // isBought is exactly false; with isBought null the badge keeps whatever text the layout
        // had.
        if (sliderData.isUnderSubscription == true) {
            val isSubscribed = prefs.getBoolean(Const.IS_SUBSCRIBED, false)
            if (isSubscribed) {
                findViewById<TextView>(R.id.videoType).text = resources.getString(R.string.subscribed)
                HelperClass.changeShapeBgColor(
                    ContextCompat.getColor(this, R.color.colorGreen), findViewById(R.id.videoType),
                    0, ContextCompat.getColor(this, R.color.colorWhite), 10f
                )
            } else {
                if (sliderData.isBought == false) {
                    findViewById<TextView>(R.id.videoType).text =
                        resources.getString(R.string.goldContent)
                    HelperClass.changeShapeBgColor(
                        ContextCompat.getColor(this, R.color.subscriptionGold), findViewById(R.id.videoType),
                        0, ContextCompat.getColor(this, R.color.colorWhite), 10f
                    )
                }
            }
        } else {
            findViewById<TextView>(R.id.videoType).text = resources.getString(R.string.free)
            HelperClass.changeShapeBgColor(
                ContextCompat.getColor(this, R.color.colorGreen), findViewById(R.id.videoType),
                0, ContextCompat.getColor(this, R.color.colorWhite), 10f
            )
            findViewById<CardView>(R.id.buyButton).visibility = View.GONE
        }

        // The trailer button is set both ways because this method runs again on refresh and the
        // title may have gained or lost a trailer.
        if (sliderData.trailerUrl == null) {
            findViewById<TextView>(R.id.watchTrailerBtn).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.watchTrailerBtn).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.titleText).text = sliderData.title
        findViewById<TextView>(R.id.castes).text = sliderData.cast ?: ""
        // Description HTML is rendered and then flattened to plain text, so markup such as links
        // loses its styling.
        findViewById<TextView>(R.id.description).text =
            HelperClass.fromHtml(sliderData.description ?: "").toString()
        findViewById<TextView>(R.id.videoLength).text = HelperClass.fromHtml(
            String.format(
                resources.getString(R.string.runTime),
                "${sliderData.duration}"
            )
        )

        findViewById<TextView>(R.id.releaseYear).text = HelperClass.fromHtml(
            String.format(
                resources.getString(R.string.releaseYear),
                "${sliderData.releaseYear}"
            )
        )

        // Coming-soon titles never show the buy button, whatever their price flags say.
        if (sliderData.isComingSoon == true) {
            findViewById<CardView>(R.id.buyButton).visibility = View.GONE
        }

        // Re-reads the download index on each tap, so a download that finished after the screen
        // opened is used right away.
        findViewById<ImageView>(R.id.playBtn).setOnClickListener {
            loadDownloads()

            // A title that is downloaded and not failed plays offline from the stored request URI,
            // but only for a logged-in user.
            if (isDownloaded(sliderData.title!!)) {

                val isLoggedIn = prefs.getBoolean(Const.IS_LOGGED_IN, false)

                if (isLoggedIn) {
                    val videoIntent = Intent(applicationContext, VideoPlayerActivity::class.java)
                    videoIntent.putExtra("isDownloaded", true)
                    val downloadUrl: String?
                    if (download == null) {
                        downloadUrl = null
                    } else {
                        downloadUrl = download!!.request.uri.toString()
                    }

                    PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_URL, downloadUrl)
                    PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_ID, sliderData.id)
                    PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_NAME, sliderData.title)
                    startActivity(videoIntent)
                } else {
                    Toast.makeText(this, "You need to Login first", Toast.LENGTH_SHORT).show()
                    val loginIntent = Intent(applicationContext, LoginActivity::class.java)
                    // The "activity" extra tells the login screen which screen sent the user.
                    loginIntent.putExtra("activity", "detail")
                    startActivity(loginIntent)
                }
                
            } else {
                // Not downloaded: paid titles store price, poster and the content type before the
                // server check, so the payment screen has them if the plan dialog leads there.
                if (sliderData.paid == true) {
                    PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_ID, sliderData.id)
                    PrefUtils.set(
                        prefs,
                        Const.CURRENT_PLAYING_VIDEO_PRICE,
                        sliderData.priceDollar
                    )
                    PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_NAME, sliderData.title)
                    PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_POSTER, sliderData.poster)
                    PrefUtils.set(
                        prefs,
                        Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE,
                        sliderData.price
                    )
                    PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_TYPE, "content")

                    // Only the first advertisement is used; when there is none, empty strings
                    // overwrite the keys so an earlier title's advertisement is not played.
                    if (sliderData.advertisements != null) {
                        if (sliderData.advertisements!!.isNotEmpty()) {
                            PrefUtils.set(
                                prefs,
                                Const.ADVERTISEMENT_IMAGE,
                                sliderData.advertisements!![0].image
                            )
                            PrefUtils.set(
                                prefs,
                                Const.ADVERTISEMENT_VIDEO,
                                sliderData.advertisements!![0].video
                            )
                        } else {
                            PrefUtils.set(prefs, Const.ADVERTISEMENT_IMAGE, "")
                            PrefUtils.set(prefs, Const.ADVERTISEMENT_VIDEO, "")
                        }
                    } else {
                        PrefUtils.set(prefs, Const.ADVERTISEMENT_IMAGE, "")
                        PrefUtils.set(prefs, Const.ADVERTISEMENT_VIDEO, "")
                    }

                    val isLoggedIn = prefs.getBoolean(Const.IS_LOGGED_IN, false)
                    if (isLoggedIn) {
                        checkIfAlreadyPaid()
                    } else {
                        Toast.makeText(this, "You need to Login first", Toast.LENGTH_SHORT).show()
                        val loginIntent = Intent(applicationContext, LoginActivity::class.java)
                        loginIntent.putExtra("activity", "detail")
                        startActivity(loginIntent)
                    }

                } else if (sliderData.videoIsFromYoutube == true) {
                    val youtubeIntent = Intent(applicationContext, YoutubePlayerActivity::class.java)
                    youtubeIntent.putExtra("url", sliderData.video)
                    startActivity(youtubeIntent)
                } else {
                    val isLoggedIn = prefs.getBoolean(Const.IS_LOGGED_IN, false)
                    if (isLoggedIn) {
                        PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_ID, sliderData.id)
                        PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_NAME, sliderData.title)
                        PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_POSTER, sliderData.poster)
                        
                        if (sliderData.advertisements != null) {
                            if (sliderData.advertisements!!.isNotEmpty()) {
                                PrefUtils.set(
                                    prefs,
                                    Const.ADVERTISEMENT_IMAGE,
                                    sliderData.advertisements!![0].image
                                )
                                PrefUtils.set(
                                    prefs,
                                    Const.ADVERTISEMENT_VIDEO,
                                    sliderData.advertisements!![0].video
                                )
                            } else {
                                PrefUtils.set(prefs, Const.ADVERTISEMENT_IMAGE, "")
                                PrefUtils.set(prefs, Const.ADVERTISEMENT_VIDEO, "")
                            }
                        } else {
                            PrefUtils.set(prefs, Const.ADVERTISEMENT_IMAGE, "")
                            PrefUtils.set(prefs, Const.ADVERTISEMENT_VIDEO, "")
                        }
                        
                        checkIfAlreadyPaid()
                    } else {
                        Toast.makeText(this, "You need to Login first", Toast.LENGTH_SHORT).show()
                        val loginIntent = Intent(applicationContext, LoginActivity::class.java)
                        loginIntent.putExtra("activity", "detail")
                        startActivity(loginIntent)
                    }
                }
            }
        }

        findViewById<TextView>(R.id.reviews).setOnClickListener {
            val reviewIntent = Intent(this@VideoDetailActivity, ReviewActivity::class.java)
            reviewIntent.putExtra("contentId", sliderData.id)
            startActivity(reviewIntent)
        }

        findViewById<TextView>(R.id.watchTrailerBtn).setOnClickListener {
            val trailerIntent = Intent(applicationContext, YoutubePlayerActivity::class.java)
            trailerIntent.putExtra("url", sliderData.trailerUrl)
            startActivity(trailerIntent)
        }
    }

    /**
     * Asks the server whether the user may play or download this title and acts on the answer. The
     * contentType sent is "download" or "play", matching isForDownload. It needs sliderData set,
     * and callers must store the current-playing keys first, since checkForCast reads the title
     * and poster from preferences.
     */
    private fun checkIfAlreadyPaid(isForDownload: Boolean = false) {
        val isLoggedIn = prefs.getBoolean(Const.IS_LOGGED_IN, false)

        // Repeats the login check because the download button calls here directly; this login
        // intent carries no "activity" extra.
        if (!isLoggedIn) {
            Toast.makeText(this, "You need to Login first", Toast.LENGTH_SHORT).show()
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }

        // Only the progress text depends on the subscription flag; the server decides the result
        // either way.
        val isSubscribed = prefs.getBoolean(Const.IS_SUBSCRIBED, false)
        val progressMessage = if (isSubscribed) {
            "Please Wait"
        } else {
            "Verifying Payement"
        }

        val contentType = if (isForDownload) "download" else "play"

        HelperClass.showProgressDialog(this, progressMessage)

        disposable.add(
            apiService.checkIsBought(
                prefs.getString(Const.ACCESS_TOKEN, null), sliderData.id, contentType
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                    override fun onSuccess(user: JsonObject) {
                        HelperClass.hideProgressDialog()

                        // Missing fields default to false, or 0 for videoLogId, so a bare response
                        // with no "status" falls through to the plan dialog.
                        val status = if (user.has("status")) user["status"].asBoolean else false
                        val isBought = if (user.has("isBought")) user["isBought"].asBoolean else false
                        val isComingSoon = if (user.has("isComingSoon")) user["isComingSoon"].asBoolean else false
                        val videoLogId = if (user.has("videoLogId")) user["videoLogId"].asInt else 0

                        // Bought but coming soon shows the release message and stores the flag,
                        // rather than playing. Not bought but coming soon shows the same message
                        // without the plan dialog.
                        if (status && isBought) {
                            PrefUtils.set(prefs, Const.IS_COMING_SOON, isComingSoon)
                            PrefUtils.set(prefs, Const.IS_RATED, user["isRated"].asBoolean)

                            if (isComingSoon) {
                                val customView = layoutInflater.inflate(R.layout.message_layout, null)
                                val msgTextView = customView.findViewById<TextView>(R.id.msg)
                                msgTextView.text = "\"${sliderData.title}\" is coming  soon. Please refer to poster for release date."
                                HelperClass.showGoldMessage(this@VideoDetailActivity, customView)
                            } else {
                                // Download path: the title and its log id are saved in the local
                                // database before DownloadActivity starts, so
                                // checkAndCallLogUpdateIfCompleted can later match the finished
                                // download to its log entry.
                                if (isForDownload) {
                                    // Download
                                    videoDao.insertVideo(
                                        VideoModel(
                                            sliderData.id!!,
                                            sliderData.title!!,
                                            sliderData.coverImage!!,
                                            sliderData.duration!!,
                                            videoLogId
                                        )
                                    )
                                    videoDao.insertVideoLogIdModel(
                                        VideoLogIdModel(
                                            sliderData.id!!,
                                            videoLogId
                                        )
                                    )

                                    // The download URL comes from this response, not from
                                    // sliderData.
                                    PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_URL, user["videoUrl"].asString)
                                    PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_ID, sliderData.id)
                                    PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_NAME, sliderData.title)

                                    val downloadIntent = Intent(applicationContext, DownloadActivity::class.java)
                                    downloadIntent.putExtra("forDownload", true)
                                    startActivity(downloadIntent)
                                } else {
                                    // Play
                                    val videoUrl = user["videoUrl"].asString
                                    checkForCast(videoUrl)
                                }
                            }
                        } else if (isComingSoon) {
                            val customView = layoutInflater.inflate(R.layout.message_layout, null)
                            val msgTextView = customView.findViewById<TextView>(R.id.msg)
                            msgTextView.text = "\"${sliderData.title}\" is coming  soon. Please refer to poster for release date."
                            HelperClass.showGoldMessage(this@VideoDetailActivity, customView)
                        } else {
                            // Prompt user to Buy
                            showPlanDialog()
                        }
                    }

                    // On failure the error message offers a retry that recreates the whole screen.
                    override fun onError(e: Throwable) {
                        HelperClass.hideProgressDialog()
                        HelperClass.showErrorMessage(e, this@VideoDetailActivity) {
                            recreate()
                        }
                    }
                })
        )
    }

    /**
     * Reports a download's log status to the server under the stored access token and the model's
     * videoLogId; errorMessage may be null.
     */
    private fun callVideoAccessLogUpdate(
        videoLogIdModel: VideoLogIdModel,
        logStatus: String,
        errorMessage: String?
    ) {
        disposable.add(
            apiService.videoAccessLogUpdate(
                prefs.getString(Const.ACCESS_TOKEN, null),
                videoLogIdModel.videoLogId,
                logStatus,
                errorMessage
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                    override fun onSuccess(t: JsonObject) {
                        val status = if (t.has("status")) t["status"].asBoolean else false
                        // a completed log entry is no longer needed locally
                        if (status && logStatus == "completed") {
                            videoDao.removeVideoLogIdModel(videoLogIdModel)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Failures are only logged, so the local row stays and the report is tried
                        // again the next time manageDownload runs.
                        Log.e("streamapp", "callVideoAccessLogUpdate error $e")
                    }
                })
        )
    }

    /**
     * Matches the current download to a saved log entry by comparing the entry id with the
     * download request id read as an Int, and reports "completed" only when the download state is
     * completed. An empty table returns at once.
     */
    private fun checkAndCallLogUpdateIfCompleted() {
        val videoLogIdModels = videoDao.getAllVideoLogId()
        if (videoLogIdModels.isEmpty()) return
        
        val matchingModel = videoLogIdModels.firstOrNull { 
            it.id == download?.request?.id?.toInt()
        }
            
        // A null download gives a null match id and a null state, so nothing is reported for
        // titles never downloaded.
        if (matchingModel != null && download?.state == Download.STATE_COMPLETED) {
            callVideoAccessLogUpdate(matchingModel, "completed", null)
        }
    }

    /**
     * Looks up the title in the download index by its id as a string. Read errors are only logged
     * and leave download at its previous value.
     */
    private fun loadDownloads() {
        try {
            download = downloadIndex.getDownload(sliderData.id.toString())
        } catch (e: IOException) {
            Log.w("streamapp", "Failed to query downloads", e)
        } catch (e: Throwable) {
            Log.e("streamapp", "failed to query downloads", e)
        }
    }

    /**
     * Reads the system status bar height from the platform resource; it is 0 when that resource is
     * not found.
     */
    private val statusBarHeight: Int
        get() {
            var result = 0
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId)
            }
            return result
        }

    /**
     * The mediaId is only checked for emptiness; the answer comes from the download field.
     * Progress under 99 percent gives false, for example 98.5; from 99 percent on, the result is
     * true unless the state is failed. No index entry gives false.
     */
    private fun isDownloaded(mediaId: String): Boolean {
        if (mediaId.isEmpty()) {
            return false
        }
        if (download != null && download!!.percentDownloaded < 99) {
            return false
        } else if (download != null) {
            return download!!.state != Download.STATE_FAILED
        }
        return false
    }


    /**
     * Must run before the play button is tapped, because it sets downloadIndex, which
     * loadDownloads reads. It also reports any completed download and shows either the downloaded
     * label or the download button.
     */
    private fun manageDownload() {
        val downloadManager = DownloadUtil.getDownloadManager(this)
        downloads = HashMap()
        downloadIndex = downloadManager.downloadIndex

        loadDownloads()
        checkAndCallLogUpdateIfCompleted()
        val downloadText = findViewById<TextView>(R.id.downloadedText)
        if (isDownloaded(sliderData.title!!)) {
            downloadText.visibility = View.VISIBLE
            findViewById<CardView>(R.id.downloadButton).visibility = View.INVISIBLE
        } else {
            findViewById<CardView>(R.id.downloadButton).visibility = View.VISIBLE
            downloadText.visibility = View.INVISIBLE

            findViewById<CardView>(R.id.downloadButton).setOnClickListener(
                View.OnClickListener { v: View? ->
                    checkIfAlreadyPaid(true)
                })
        }
    }

    /**
     * Casts to the receiver when a connected session exists; otherwise plays locally. The local
     * path is also taken when CastContext could not be created in onCreate.
     */
    fun checkForCast(videoUrl: String) {
        if (::castContext.isInitialized) {
            // A session that exists but is not connected also takes the local path.
            if (castContext.sessionManager.currentCastSession != null) {
                if (castContext.sessionManager.currentCastSession.isConnected) {
                    // Title and poster come from preferences, so the play path must have stored
                    // them for this title before calling here.
                    val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
                    movieMetadata.putString(
                        MediaMetadata.KEY_TITLE,
                        prefs.getString(Const.CURRENT_PLAYING_VIDEO_NAME, "")
                    )
                    movieMetadata.putString(MediaMetadata.KEY_ALBUM_ARTIST, "")
                    movieMetadata.addImage(
                        WebImage(Uri.parse(prefs.getString(Const.CURRENT_PLAYING_VIDEO_POSTER, "")))
                    )

                    // Custom data sent with the media carries the user's id and name and the title
                    // to the receiver.
                    val customData = JSONObject()
                    customData.put("userID", prefs.getString(Const.USER_UNIQUE_ID, "").toString())
                    customData.put("userName", prefs.getString(Const.fullname, ""))
                    customData.put("movieTitle", prefs.getString(Const.CURRENT_PLAYING_VIDEO_NAME, ""))

                    // Duration 0 and a generic content type leave it to the receiver to work them
                    // out; playback starts at position 0.
                    val mediaInfo = MediaInfo.Builder(videoUrl)
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setContentType("video/x-unknown")
                        .setMetadata(movieMetadata)
                        .setStreamDuration(0L)
                        .setCustomData(customData)
                        .build()
                    val queueItem = MediaQueueItem.Builder(mediaInfo).build()
                    CastPlayer(castContext).loadItem(queueItem, 0L)
                } else {
                    PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_URL, videoUrl)
                    startActivity(Intent(applicationContext, VideoPlayerActivity::class.java))
                }
            } else {
                PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_URL, videoUrl)
                startActivity(Intent(applicationContext, VideoPlayerActivity::class.java))
            }
        } else {
            PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_URL, videoUrl)
            startActivity(Intent(applicationContext, VideoPlayerActivity::class.java))
        }
    }

    /**
     * Used for both success and error messages. The dialog cannot be cancelled by tapping outside
     * or pressing back, so only OK closes it. The message is rendered as HTML, and the dialog is
     * sized with a factor of 0.7.
     */
    fun showSuccessAlert(title: String, message: String) {
        val dialog = AlertDialog.Builder(this, R.style.CustomAlertDialog).create()
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(com.cyvedex.YoutubeVideoPlayerProject.R.layout.error_layout, null)

        val titleTv = dialogView.findViewById<TextView>(com.cyvedex.YoutubeVideoPlayerProject.R.id.title)
        titleTv.text = title

        val msg = dialogView.findViewById<TextView>(com.cyvedex.YoutubeVideoPlayerProject.R.id.msg)
        msg.text = HelperClass.fromHtml(message)
        val ok = dialogView.findViewById<Button>(com.cyvedex.YoutubeVideoPlayerProject.R.id.ok)
        ok.setOnClickListener { dialog.dismiss() }
        dialog.setView(dialogView)
        dialog.window!!.attributes.windowAnimations = com.cyvedex.YoutubeVideoPlayerProject.R.style.DialogAnimation
        dialog.setCancelable(false)
        dialog.show()
        DialogsUtils.manageLoadingDisplaySize(this, dialog, 0.7f)
    }


    /**
     * Offers either a subscription or a one-time rental of this title, each leading to
     * PaymentListActivity. Both prices are stored in hundredths and shown divided by 100; a stored
     * subscription price of 29950 shows as 299, because Int division drops the remainder.
     */
    private fun showPlanDialog() {
        subscriptionConfirmationDialog = AlertDialog.Builder(
            this,
            com.cyvedex.YoutubeVideoPlayerProject.R.style.SelectPlanDialog
        ).create()
        val subscribeView = layoutInflater.inflate(com.cyvedex.YoutubeVideoPlayerProject.R.layout.plan_layout, null)

        val subscription = subscribeView.findViewById<TextView>(com.cyvedex.YoutubeVideoPlayerProject.R.id.subscriptionPrice)
        subscription.text = resources.getString(com.cyvedex.YoutubeVideoPlayerProject.R.string.nepaliPrice, "${prefs.getInt(Const.SUBSCRIPTION_PRICE, 0) / 100}")

        val rental = subscribeView.findViewById<TextView>(com.cyvedex.YoutubeVideoPlayerProject.R.id.rentalPrice)
        rental.text =
            resources.getString(com.cyvedex.YoutubeVideoPlayerProject.R.string.nepaliPrice, "${sliderData.price!! / 100}")

        val subscriptionPayNow = subscribeView.findViewById<TextView>(com.cyvedex.YoutubeVideoPlayerProject.R.id.subscriptionPayNow)
        // Reuses the current-playing keys for the subscription, writing its name and prices and
        // the type "subscription", so the payment screen reads one set of keys for both kinds.
        subscriptionPayNow.setOnClickListener { v: View? ->
            val paymentIntent = Intent(this@VideoDetailActivity, PaymentListActivity::class.java)
            PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_NAME, prefs.getString(Const.SUBSCRIPTION_NAME, ""))
            PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_PRICE, prefs.getInt(Const.SUBSCRIPTION_PRICE_DOLLAR, 0))
            PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, prefs.getInt(Const.SUBSCRIPTION_PRICE, 0))
            PrefUtils.set(
                prefs,
                Const.CURRENT_PLAYING_VIDEO_DETAIL_PAGE_URL,
                "https://streaming.example/subscription"
            )
            PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_TYPE, "subscription")
            startActivity(paymentIntent)
            subscriptionConfirmationDialog.cancel()
        }

        val oneTimeRentalPayNow = subscribeView.findViewById<TextView>(com.cyvedex.YoutubeVideoPlayerProject.R.id.oneTimeRentalPayNow)
        // Rental writes this title's id, prices, poster, page URL and slug, with type "content",
        // before opening payment.
        oneTimeRentalPayNow.setOnClickListener { v: View? ->
            val paymentIntent = Intent(this@VideoDetailActivity, PaymentListActivity::class.java)
            PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_ID, sliderData.id)
            PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_PRICE, sliderData.priceDollar)
            PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_NAME, sliderData.title)
            PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_POSTER, sliderData.poster)
            PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_NEPALI_PRICE, sliderData.price)
            PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_DETAIL_PAGE_URL, sliderData.detailUrl)
            PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_SLUG, sliderData.slug)
            PrefUtils.set(prefs, Const.CURRENT_PLAYING_VIDEO_TYPE, "content")
            startActivity(paymentIntent)
            subscriptionConfirmationDialog.cancel()
        }

        subscriptionConfirmationDialog.setView(subscribeView)
        // Animation is set only when the window and its attributes exist; the dialog is
        // cancellable and sized with a factor of 0.9.
        if (subscriptionConfirmationDialog.window != null && subscriptionConfirmationDialog.window!!.attributes != null) {
            subscriptionConfirmationDialog.window!!.attributes.windowAnimations = com.cyvedex.YoutubeVideoPlayerProject.R.style.DialogAnimation
        }
        subscriptionConfirmationDialog.setCancelable(true)
        subscriptionConfirmationDialog.show()
        DialogsUtils.manageLoadingDisplaySize(this, subscriptionConfirmationDialog, 0.9f)
    }


    /**
     * Builds the coupon dialog. It cannot be cancelled by tapping outside or pressing back, so
     * only Cancel or a finished verification closes it.
     */
    private fun openCouponCode() {
        couponCodebuilder = AlertDialog.Builder(this, R.style.CustomAlertDialog).create()
        val dialogView = layoutInflater.inflate(R.layout.promocode_layout, null)
        val retryEditText = dialogView.findViewById<View>(R.id.promocode)
        HelperClass.changeShapeBgColor(
            Color.TRANSPARENT,
            retryEditText,
            2,
            ContextCompat.getColor(this, R.color.colorRed),
            0f
        )

        val cancelButton = dialogView.findViewById<Button>(R.id.cancel)
        HelperClass.changeShapeBgColor(
            Color.GRAY,
            cancelButton,
            0,
            0,
            5f
        )

        val buyButton = dialogView.findViewById<Button>(R.id.submit)
        HelperClass.changeShapeBgColor(
            Color.RED,
            buyButton,
            0,
            ContextCompat.getColor(this, R.color.colorRed),
            5f
        )

        val loading = dialogView.findViewById<ProgressBar>(R.id.loading)
        val title = dialogView.findViewById<TextView>(R.id.titleTextView)
        val body = dialogView.findViewById<TextView>(R.id.bodyTextView)
        val promoCode = dialogView.findViewById<EditText>(R.id.promocode)

        title.text = getString(R.string.coupon_code_title)
        body.text = getString(R.string.coupon_code_body)
        promoCode.hint = getString(R.string.coupon_code)

        cancelButton.setOnClickListener { couponCodebuilder.dismiss() }
        // The submit button becomes unclickable after the first tap, so one dialog sends only one
        // request; a new attempt needs a new dialog.
        buyButton.setOnClickListener { view: View ->
            val couponCode = promoCode.text.toString()
            verifyCoupon(couponCode, loading)
            view.isClickable = false
        }

        couponCodebuilder.setView(dialogView)
        couponCodebuilder.window!!.attributes.windowAnimations = R.style.DialogAnimation
        couponCodebuilder.setCancelable(false)
        couponCodebuilder.show()

        DialogsUtils.manageLoadingDisplaySize(this, couponCodebuilder, 0.7f)
    }

    /**
     * Sends the coupon for this title. On success with status true it refreshes the detail in the
     * background so the bought badge appears; any other outcome shows an error alert.
     */
    private fun verifyCoupon(couponCode: String, loading: ProgressBar) {
        loading.visibility = View.VISIBLE
        disposable.add(
            apiService
                .buyMovieViaCoupon(prefs.getString(Const.ACCESS_TOKEN, null), sliderData.id!!, couponCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                    override fun onSuccess(response: JsonObject) {
                        loading.visibility = View.GONE
                        couponCodebuilder.dismiss()
                        if (response["status"].asBoolean) {
                            showSuccessAlert("Success", "Movie bought successfully.")
                            getSliderData(sliderData.id!!.toString(), true)
                        } else {
                            showSuccessAlert("Error", "Invalid Coupon Code.")
                        }
                    }

                    override fun onError(e: Throwable) {
                        loading.visibility = View.GONE
                        couponCodebuilder.dismiss()
                        showSuccessAlert("Error", HelperClass.showError(e, this@VideoDetailActivity))
                    }
                })
        )
    }

    /**
     * Only logged-in users can enter a coupon; others are sent to login with the "detail" extra.
     */
    private fun showCouponDialog() {
        val isLoggedIn = prefs.getBoolean(Const.IS_LOGGED_IN, false)
        if (isLoggedIn) {
            openCouponCode()
        } else {
            Toast.makeText(this, "You need to Login first", Toast.LENGTH_SHORT).show()
            val intent = Intent(applicationContext, LoginActivity::class.java)
            intent.putExtra("activity", "detail")
            startActivity(intent)
        }
    }

    /**
     * Fetches the title by numeric id; movieId must parse as an Int. Foreground loads show a
     * progress dialog, while background refreshes from onResume or a coupon purchase run silently.
     */
    private fun getSliderData(movieId: String, isBackground: Boolean) {
        if (!isBackground) {
            HelperClass.showProgressDialog(this, "Loading Content. Please Wait.")
        }
        disposable.add(
            apiService.getContentDetail(
                prefs.getString(Const.ACCESS_TOKEN, null),
                movieId.toInt()
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<VideoDetailResponse>() {
                    override fun onSuccess(videoDetailResponse: VideoDetailResponse) {
                        if (!isBackground) {
                            HelperClass.hideProgressDialog()
                        }
                        // The screen is rebuilt only when status is true and code is 200; any
                        // other response leaves the current views unchanged without a message.
                        if (videoDetailResponse.status == true) {
                            if (videoDetailResponse.code != null && videoDetailResponse.code == 200) {
                                _sliderData = videoDetailResponse.data!!
                                initializeViews()
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        // Background failures are only printed, so a failed silent refresh keeps
                        // the screen as it was.
                        if (!isBackground) {
                            HelperClass.hideProgressDialog()
                            // The screen has nothing to show yet, so the error comes with Refresh,
                            // which recreates the screen and so loads the title again.
                            HelperClass.showErrorMessage(e, this@VideoDetailActivity) {
                                recreate()
                            }
                        }
                    }
                })
        )
    }

    private fun manageLayoutSize() {

    }

}
