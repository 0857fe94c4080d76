/*
 * Plays one video full screen with ExoPlayer, optionally after a video or image advertisement, and
 * can hand playback off to a Cast receiver. Most inputs, such as URLs, titles, ids and the access
 * token, come from SharedPreferences keys in Const, so prefs must be set before anything reads
 * them. onCreate builds the main player and gestures. Each onStart runs manageLayout to choose
 * between the ad video, the ad image and the main video. onResume seeks to playerLastPosition,
 * which a sampler refreshes every 5000 ms and the instance-state bundle carries across recreation.
 * Leaving for a non-downloaded video can open a rating sheet, and onPause reports the watched
 * seconds to the server.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.SurfaceView
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.googlecast.ExoPlayerHolder
import com.cyvedex.YoutubeVideoPlayerProject.googlecast.ExoPlayerState
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.DialogsUtils
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.cast.CastPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.common.images.WebImage
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.util.Random

import kotlinx.android.synthetic.main.exoplayer_main.*

import org.json.JSONObject

/**
 * One activity owns two players that share a single ExoPlayerState: the main player built once in
 * onCreate, and an ad player rebuilt on each start that plays an ad. It also owns two main-thread
 * handlers, one for the moving watermark and one for the position sampler. Lifecycle callbacks
 * start and stop both handlers, and every player-facing method reaches ExoPlayer through
 * playerHolder or adPlayerHolder.
 */
class VideoPlayerActivity : AppCompatActivity() {
    /**
     * Set by initExoPlayer inside onCreate, so onStart, onResume and later callbacks can use it.
     * Any path that runs before onCreate finishes would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var playerHolder: ExoPlayerHolder
    /**
     * Null until the first ad video is prepared, so every use outside the ad path goes through ?.
     * to cover runs that play no ad.
     */
    private var adPlayerHolder: ExoPlayerHolder? = null
    /**
     * The same instance is passed to both holders, which is why endVideoAd zeroes its position
     * once the ad is done.
     */
    private val state = ExoPlayerState()
    private lateinit var prefs: SharedPreferences
    /**
     * Becomes true when the ad video ends or the ad image is closed. It is kept in the
     * saved-instance bundle, so a recreated screen does not show the ad again.
     */
    private var isAdPlayed = false
    /**
     * Milliseconds. It is written only by the sampler, restored from the bundle, used as the seek
     * target on start, resume and playVideo, and sent as seconds by callSaveWatchDuration.
     */
    private var playerLastPosition: Long = 0
    /**
     * Read first from the intent extra and then overridden by the bundle. When true, the rating
     * sheet and the watch-duration upload are skipped.
     */
    private var isDownloaded = false
    private var durationSet = false
    /**
     * Milliseconds, read from the player the first time it is ready and playing. It is passed to
     * Cast as the stream duration, and stays 0 if casting starts before that moment.
     */
    private var playerDuration: Long = 0
    private lateinit var apiService: ApiService
    /**
     * Holds only the rating request. onDestroy clears it, which disposes anything still pending.
     */
    private val disposable = CompositeDisposable()

    lateinit var scaleGestureDetector: ScaleGestureDetector

    private var castContext: CastContext? = null
    // What setupCast adds to castContext, which outlives this screen; onStop takes them off again.
    private var sessionManagerListener: SessionManagerListener<Session>? = null
    private var castStateListener: CastStateListener? = null
    private var castLoadingDialog: AlertDialog? = null
    private var mPlaybackState: PlaybackState? = null

    private enum class PlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE
    }

    /**
     * Runs on the main looper because the runnable reads the player, which has to be used from the
     * thread it was built on.
     */
    val playerPositionHandler = Handler(Looper.getMainLooper())

    /**
     * Samples the main player's position every 5000 ms between onResume and onPause or onStop.
     * Each run re-posts itself, so removeCallbacks is the only way it stops.
     */
    private val playerPositionRunnable = object: Runnable {
        override fun run() {
            // Only positive readings are stored, so a player that has just been reset to 0 does
            // not wipe out the saved resume point.
            if (playerHolder.player.currentPosition > 0) {
                playerLastPosition = playerHolder.player.currentPosition
            }
            Log.d("cinemagharapp", "playerLastPosition "+ playerLastPosition)
            playerPositionHandler.postDelayed(this, 5000)
        }

    }

    /**
     * Builds the main player from the stored URL and id, with contentId -1 when the key is
     * missing. It then wires the overlay views to the controller's visibility and playback states
     * to the spinner, the duration and the end-of-video exit. It is called only from onCreate,
     * after prefs is set.
     */
    private fun initExoPlayer() {
        mPlaybackState = PlaybackState.IDLE
        val playerView: PlayerView = findViewById(R.id.player_view)
        val contentUrl = prefs.getString(Const.CURRENT_PLAYING_VIDEO_URL, null)
        val contentId = prefs.getInt(Const.CURRENT_PLAYING_VIDEO_ID, -1)
        playerHolder = ExoPlayerHolder(this@VideoPlayerActivity, playerView, state, contentUrl, contentId, isDownloaded)
        // Touches are turned into show and hide decisions by the GestureDetector in onCreate
        // rather than by PlayerView itself.
        playerView.controllerHideOnTouch = false
        // The back button, title, track button and Cast button fade together with the controller.
        // Showing the controls can bring the system bars back, so the immersive layout is applied
        // again each time.
        playerView.setControllerVisibilityListener {
            if (it == View.VISIBLE) {
                backBtn.animate().alpha(1f)
                movietitle.animate().alpha(1f)
                selectTracks.animate().alpha(1f)
                media_route_button.animate().alpha(1f)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    window.setDecorFitsSystemWindows(false)
                } else {
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
                }
            } else {
                backBtn.animate().alpha(0f)
                movietitle.animate().alpha(0f)
                selectTracks.animate().alpha(0f)
                media_route_button.animate().alpha(0f)
            }
        }
        // STATE_BUFFERING shows the spinner. STATE_READY with playWhenReady hides it and records
        // the duration. STATE_IDLE has no branch.
        playerHolder.player.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when(playbackState) {
                        Player.STATE_BUFFERING -> videoProgress.visibility = View.VISIBLE
                        Player.STATE_READY -> {
                            if (playWhenReady) {
                                mPlaybackState = PlaybackState.PLAYING
                                videoProgress.visibility = View.GONE
                                // durationSet is not changed anywhere shown, so every
                                // ready-and-playing event refreshes playerDuration.
                                if (!durationSet) {
                                    playerDuration = playerHolder.player.duration
                                }
                            }
                        }
                        // The end of the video goes through onBackPressed, so the rating sheet
                        // appears here just as it does when the user presses back.
                        Player.STATE_ENDED -> {
                            videoProgress.visibility = View.GONE
                            onBackPressed()
                        }
                    }

            }

        })

    }

    /**
     * Rebuilds the ad player from the ADVERTISEMENT_VIDEO URL with contentId 0. It is run once for
     * each start that plays the ad, and playAdvertisementVideo depends on it to set adPlayerHolder
     * before the !! dereference.
     */
    private fun initAdVideoPlayer() {
        mPlaybackState = PlaybackState.IDLE
        val playerView: PlayerView = findViewById(R.id.videoAdPlayer)
        val contentUrl = prefs.getString(Const.ADVERTISEMENT_VIDEO, null)
        // Each start builds a new ad player, so the one an earlier start built is released.
        adPlayerHolder?.release()
        adPlayerHolder = ExoPlayerHolder(this@VideoPlayerActivity, playerView, state, contentUrl, 0)

        adPlayerHolder!!.player.addListener(object: Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when(playbackState) {
                    Player.STATE_BUFFERING -> {
                        // Hides the main player's controller while the ad buffers, so its controls
                        // do not sit over the ad.
                        exo_controller.visibility = View.GONE
                    }
                    Player.STATE_READY -> {
                        if (playWhenReady) {
                            mPlaybackState = PlaybackState.PLAYING
                        }
                    }
                    // endVideoAd marks the ad as done and hides the ad views before playVideo
                    // starts the main video. This ordering keeps a later start from replaying the
                    // ad.
                    Player.STATE_ENDED -> {
                        endVideoAd()
                        playVideo()
                    }
                }
            }

        })

    }

    /**
     * Decides what the current start plays. Example: ad video "a.mp4", ad image "", isAdPlayed
     * false gives playAdvertisementVideo. Ad video "", ad image "b.jpg", isAdPlayed false gives
     * showAdvertisementImage. If isAdPlayed is true, or both keys are missing (their default ""
     * fails the != test), it goes straight to playVideo. It runs on every onStart, so an ad that
     * was left unfinished starts again.
     */
    private fun manageLayout() {
        movietitle.text = prefs.getString(Const.CURRENT_PLAYING_VIDEO_NAME, "")

        val adVideoPath = prefs.getString(Const.ADVERTISEMENT_VIDEO, "")
        if (!isAdPlayed && adVideoPath != "") {
            playAdvertisementVideo()
        }
        else {
            if (!isAdPlayed) {
                val adImagePath = prefs.getString(Const.ADVERTISEMENT_IMAGE, "")
                if (adImagePath != ""){
                    showAdvertisementImage()
                } else {
                    playVideo()
                }
            }
            else {
                playVideo()
            }
        }

        backBtn.setOnClickListener {
            onBackPressed()
        }

    }

    /**
     * Shows the ad image, loaded by Glide and scaled with fitCenter, with a close button. The main
     * video does not start until that button is pressed.
     */
    private fun showAdvertisementImage() {
        ad.visibility = View.VISIBLE
        closeAd.visibility = View.VISIBLE

        Glide.with(applicationContext)
            .load(prefs.getString(Const.ADVERTISEMENT_IMAGE, ""))
            .apply(RequestOptions().fitCenter())
            .into(ad)

        closeAd.setOnClickListener {
            // Closing the image counts as having seen the ad, so later starts skip it.
            isAdPlayed = true
            ad.visibility = View.GONE
            closeAd.visibility = View.GONE
            playVideo()
        }
    }

    /**
     * Starts the pre-roll ad. Its STATE_ENDED listener then calls endVideoAd and playVideo.
     */
    private fun playAdvertisementVideo() {
        initAdVideoPlayer()
        videoAdView.visibility = View.VISIBLE
        // The ad view shows no playback controls, so the viewer cannot seek or pause the ad from
        // the player UI.
        videoAdPlayer.useController = false
        val player = videoAdPlayer.player
        player?.playWhenReady = true
        adPlayerHolder!!.startPlayer()
    }

    /**
     * Sends the current video to the connected Cast device through a new CastPlayer, starting
     * lastPosition milliseconds in. It needs castContext to be non-null, which holds once
     * setupCast has found it, because that is the only way the session listener calling this gets
     * added.
     */
    private fun initializeCastPlayer(lastPosition: Long) {
        val contentUrl = prefs.getString(Const.CURRENT_PLAYING_VIDEO_URL, "")
        val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)

        movieMetadata.putString(MediaMetadata.KEY_TITLE, prefs.getString(Const.CURRENT_PLAYING_VIDEO_NAME, ""))
        movieMetadata.putString(MediaMetadata.KEY_ALBUM_ARTIST, "")
        movieMetadata.addImage(WebImage(Uri.parse(prefs.getString(Const.CURRENT_PLAYING_VIDEO_POSTER, "")))
        )

        // Custom data travels with the media item to the receiver, carrying the user id, user name
        // and title as strings.
        val jsonObject = JSONObject()
        jsonObject.put("userID", prefs.getString(Const.USER_UNIQUE_ID, "").toString())
        jsonObject.put("userName", prefs.getString(Const.fullname, ""))
        jsonObject.put("movieTitle", prefs.getString(Const.CURRENT_PLAYING_VIDEO_NAME, ""))
        val mediaInfo = MediaInfo.Builder(contentUrl)
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType("video/x-unknown")
            .setMetadata(movieMetadata)
            .setStreamDuration(playerDuration)
            .setCustomData(jsonObject)
            .build()

        // The item is wrapped as a queue item because CastPlayer.loadItem takes MediaQueueItem
        // entries.
        val mediaItem = MediaQueueItem.Builder(mediaInfo).build()

        val castPlayer = CastPlayer(castContext!!)
        castPlayer.loadItem(mediaItem, lastPosition)
    }

    /**
     * Starts the main video after any ad. setupCast runs first so the Cast button and listeners
     * exist before playback. The seek comes before playWhenReady so playback resumes at the saved
     * spot, which is 0 for a fresh open.
     */
    private fun playVideo() {
        setupCast()
        playerHolder.player.seekTo(playerLastPosition)
        playerHolder.player.playWhenReady = true
        startPlayer()
    }

    private fun startPlayer() {
        playerHolder.startPlayer()
    }

    /**
     * Hides every ad view and stops and releases the ad player. It sets isAdPlayed before
     * playVideo runs, so nothing replays the ad.
     */
    private fun endVideoAd() {
        isAdPlayed = true
        videoAdView.visibility = View.GONE
        adPlayerHolder?.stopPlayer()
        adPlayerHolder?.release()
        ad.visibility = View.GONE
        closeAd.visibility = View.GONE
        state.position = 0
    }

    /**
     * Reads the bundle after the intent extra, so restored values win. It marks the window and the
     * video SurfaceView as secure, which keeps their content out of screenshots and non-secure
     * displays. It then hides the system bars, builds the API client, gestures and main player,
     * and hides the rating sheet. Playback itself begins in onStart.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
        isDownloaded = intent.getBooleanExtra("isDownloaded", false)
        savedInstanceState?.let {
            isAdPlayed = it.getBoolean(IS_AD_PLAYED)
            playerLastPosition = it.getLong(LAST_POSITION)
            isDownloaded = it.getBoolean(IS_DOWNLOADED)
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE)

        setContentView(R.layout.exoplayer_main)
        // Android R and above use WindowInsetsController, which lets a swipe show the bars
        // briefly. Older versions use the deprecated systemUiVisibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.let {
                it.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                it.systemBarsBehavior =
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        }
        // Has to come before initExoPlayer and the watermark text, which both read from prefs.
        prefs = PrefUtils.customPrefs(this@VideoPlayerActivity, Const.preferenceName)

        val retrofit = ApiClient.getClient(this.applicationContext)!!
        apiService = retrofit.create(ApiService::class.java)

        (player_view.videoSurfaceView as SurfaceView)
            .setSecure(true)
        // Screen width in pixels, captured once here. onDoubleTap compares tap x against half of
        // it.
        val width = HelperClass.getScreenWidth(this@VideoPlayerActivity)
        val detector = GestureDetector(this, object: GestureDetector.SimpleOnGestureListener() {

            // Fires only once the double-tap timeout passes without a second tap, so one tap
            // toggles the controls while two taps seek.
            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                Log.d("cinemagharapp", "single tap confirmed....")
                if (exo_controller.visibility == View.VISIBLE) {
                    player_view.hideController()
                } else {
                    player_view.showController()
                }
                return true
            }

            // Example: with width 1080, a double tap at x=400 is below 540 and rewinds, while
            // x=700 fast-forwards. A null event returns false.
            override fun onDoubleTap(e: MotionEvent?): Boolean {
                Log.d("cinemagharapp", "on double tap registered....")
                e?.let {
                    if (it.x < (width/2)) {
                        rewind()
                    } else {
                        forward()
                    }

                    return true
                }

                return false
            }

            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                Log.d("cinemagharapp", "on single tap up")

                if (player_view.isControllerVisible) {
                    player_view.showController()
                }
                else {
                    player_view.hideController()
                }
                return true
            }

        })

        // route touches on the player to the tap / double-tap detector
        player_view.setOnTouchListener { _, event -> detector.onTouchEvent(event) }
        // The watermark shows the user's unique id, positioned by watermarkUpdateTask.
        user_id.text = prefs.getString(Const.USER_UNIQUE_ID, "")

        watermarkHandler.post(watermarkUpdateTask)

        // Pinch handling. Once the pinch ends, the resize mode switches between zoom and fit, and
        // onTouchEvent feeds the detector.
        scaleGestureDetector = ScaleGestureDetector(this, object : ScaleGestureDetector.OnScaleGestureListener {
            private var scaleFactor = 0f
            override fun onScaleBegin(scaleGestureDetector: ScaleGestureDetector): Boolean {
                scaleFactor = 1f
                return true
            }



            override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
                scaleFactor *= scaleGestureDetector.scaleFactor
                return true
            }

            override fun onScaleEnd(scaleGestureDetector: ScaleGestureDetector) {
                // getScaleFactor is the ratio since the previous scale event, so their product is
                // the whole gesture's scale. Above 1 (fingers spreading) crops to fill,
                // otherwise fits.
                if (scaleFactor > 1) {
                    player_view.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                } else {
                    player_view.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                }
            }

        })

        // Runs after prefs is set, because the player reads its URL and id from prefs.
        initExoPlayer()

        val bottomSheetBehavior = BottomSheetBehavior.from(bottom_sheet)

        // The rating sheet stays hidden until manageBottomSheet expands it.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

        selectTracks.setOnClickListener {
            playerHolder.changeQuality()
        }
    }

    /**
     * Moves the watermark to a random spot and re-posts itself. It reads watermarkHandler only
     * when it runs, so it works even though the handler is declared below it.
     */
    private val watermarkUpdateTask: Runnable = object : Runnable {
        // Example: on a 1080 x 2340 display, x falls in 0..1079 and y in 0..2339, and those become
        // the left and top margins. The text can therefore start near the right or bottom edge.
        override fun run() {

            // get the display size
            val displaySize = HelperClass.getDisplaySize(this@VideoPlayerActivity)
            // Based on display height and width randomly position the watermark text
            val x = Random().nextInt(displaySize.x)
            val y = Random().nextInt(displaySize.y)

            // get the layout params of Textview
            val params = user_id.layoutParams as FrameLayout.LayoutParams

            // set TextView visibility to Visible
            user_id.visibility = View.VISIBLE
            // set left margin and top margin of Text View
            params.setMargins(x, y, 0, 0)
            // finally set the layout params for the text view
            user_id.layoutParams = params
            // repeat this task every 15 seconds
            watermarkHandler.postDelayed(this, WATERMARK_INTERVAL.toLong())
        }
    }

    // handler for moving the watermark text
    val watermarkHandler = Handler(Looper.getMainLooper())

    /**
     * Releases both players and removes both handler tasks, since those runnables would otherwise
     * keep posting after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
        watermarkHandler.removeCallbacks(watermarkUpdateTask)
        playerPositionHandler.removeCallbacks(playerPositionRunnable)
        // Pending rating requests are dropped so their callbacks never reach a destroyed activity.
        this.disposable.clear()
    }

    /**
     * Stops the watermark and the sampler. For streamed videos it reports the last sampled
     * position, which can trail the true position by up to 5000 ms.
     */
    override fun onPause() {
        super.onPause()
        watermarkHandler.removeCallbacks(watermarkUpdateTask)
        playerPositionHandler.removeCallbacks(playerPositionRunnable)
        if (!isDownloaded) {
            callSaveWatchDuration()
        }
    }

    /**
     * Runs after onStart, so the values it sets arrive after manageLayout has already used the
     * copies read in onCreate.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        isAdPlayed = savedInstanceState.getBoolean(IS_AD_PLAYED)
        playerLastPosition = savedInstanceState.getLong(LAST_POSITION)
        isDownloaded = savedInstanceState.getBoolean(IS_DOWNLOADED)
    }

    /**
     * Seeks to the last sampled position and restarts both repeating tasks that onPause removed.
     */
    override fun onResume() {
        super.onResume()
        playerHolder.player.seekTo(playerLastPosition)
        watermarkHandler.post(watermarkUpdateTask)
        playerPositionHandler.post(playerPositionRunnable)
    }

    /**
     * Saves the three values read back in onCreate and onRestoreInstanceState, using the keys in
     * the companion object.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        outState.putBoolean(IS_AD_PLAYED, isAdPlayed)
        outState.putLong(LAST_POSITION, playerLastPosition)
        outState.putBoolean(IS_DOWNLOADED, isDownloaded)
    }

    /**
     * manageLayout starts the ad or the video on each start, including returning from the
     * background.
     */
    override fun onStart() {
        super.onStart()
        manageLayout()
        // This seek comes after manageLayout, so the player is placed at the saved position even
        // when the ad path, not playVideo, ran.
        playerHolder.player.seekTo(playerLastPosition)
    }

    /**
     * Stops both players and both repeating tasks, and removes the Cast listeners from the shared
     * CastContext, which outlives this activity.
     */
    override fun onStop() {
        super.onStop()
        stopPlayer()
        watermarkHandler.removeCallbacks(watermarkUpdateTask)
        playerPositionHandler.removeCallbacks(playerPositionRunnable)
        // The next start adds them again, as manageLayout's playVideo runs setupCast.
        sessionManagerListener?.let { castContext?.sessionManager?.removeSessionManagerListener(it) }
        castStateListener?.let { castContext?.removeCastStateListener(it) }
    }

    /**
     * The ad player may never have been built, hence the null-safe call.
     */
    private fun stopPlayer() {
        playerHolder.stopPlayer()
        adPlayerHolder?.stopPlayer()
    }

    private fun releasePlayer() {
        playerHolder.release()
        adPlayerHolder?.release()
    }

    /**
     * A downloaded video exits right away. Otherwise the rating sheet opens when the user has not
     * rated or the title is marked coming soon. For example, IS_RATED true with IS_COMING_SOON
     * false simply exits.
     */
    override fun onBackPressed() {
        if (isDownloaded) {
            super.onBackPressed()
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
        } else {
            val isRated = prefs.getBoolean(Const.IS_RATED, false)
            if (!isRated || prefs.getBoolean(Const.IS_COMING_SOON, false)) {
                manageBottomSheet()
            } else {
                super.onBackPressed()
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
            }
        }
    }

    /**
     * Plays a 500 ms fade-in followed by a 500 ms fade-out on the right-side seek hint, then
     * clicks the controller's fast-forward button so the player's own seek step is used.
     */
    private fun forward() {
        forwardCurve.animate().alpha(1f)
            .setDuration(500)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction {
                forwardCurve.animate().alpha(0f)
                    .setDuration(500)
                    .setInterpolator(AccelerateInterpolator())
                    .start()
            }
            .start()

        forwardIcon.animate().alpha(1f)
            .setDuration(500)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction {
                forwardIcon.animate().alpha(0f)
                    .setDuration(500)
                    .setInterpolator(AccelerateInterpolator())
                    .start()
            }
            .start()

        findViewById<ImageButton>(R.id.exo_ffwd).performClick()
    }

    /**
     * Mirrors forward() on the left side, using the controller's rewind button.
     */
    private fun rewind() {
        rewindCurve.animate().alpha(1f)
            .setDuration(500)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction {
                rewindCurve.animate().alpha(0f)
                    .setDuration(500)
                    .setInterpolator(AccelerateInterpolator())
                    .start()
            }
            .start()

        rewindIcon.animate().alpha(1f)
            .setDuration(500)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction {
                rewindIcon.animate().alpha(0f)
                    .setDuration(500)
                    .setInterpolator(AccelerateInterpolator())
                    .start()
            }
            .start()

        findViewById<ImageButton>(R.id.exo_rew).performClick()
    }

    /**
     * Pinches reach the scale detector only through touch events the activity receives. It always
     * reports the event as handled.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        super.onTouchEvent(event)
        scaleGestureDetector.onTouchEvent(event)
        return true

    }

    /**
     * Pauses the video and opens the rating sheet. Cancel finishes the activity without rating,
     * and submit sends the rating. The sheet's buttons get their grey-and-red rounded shape here.
     */
    private fun manageBottomSheet() {
        playerHolder.player.playWhenReady = false
        val sheetBehavior = BottomSheetBehavior.from(bottom_sheet)
        HelperClass.changeShapeBgColor(
            ContextCompat.getColor(this, R.color.colorGrey),
            submit, 0, ContextCompat.getColor(this, R.color.colorRed), 40f)
        HelperClass.changeShapeBgColor(
            ContextCompat.getColor(this, R.color.colorGrey),
            cancel, 0, ContextCompat.getColor(this, R.color.colorRed), 40f)

        // Posted so the expand happens after the sheet has been laid out.
        bottom_sheet.post { sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED }

        // Shows the chosen star value as text, for example 3.5 becomes "3.5".
        ratingBar.setOnRatingBarChangeListener { _, rating, _ -> ratingText.text = rating.toString() }
        cancel.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
        }

        submit.setOnClickListener {
            rateMovie()
        }
    }

    /**
     * Sends ratingBar.rating for CURRENT_PLAYING_VIDEO_ID, or -1 if that key is missing, with the
     * stored token. It runs on the io scheduler and delivers on the main thread. The subscription
     * goes into disposable, so a destroyed activity receives no callback.
     */
    private fun rateMovie() {
        HelperClass.showProgressDialog(this@VideoPlayerActivity, "Submitting your rating...")
        val accessToken = prefs.getString(Const.ACCESS_TOKEN, null)
        val id = prefs.getInt(Const.CURRENT_PLAYING_VIDEO_ID, -1)
        disposable.add(apiService.rate(
            accessToken,
            id,
            ratingBar.rating
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<JsonObject>(){
                override fun onSuccess(response: JsonObject) {
                    HelperClass.hideProgressDialog()
                    // A reply without a "status" field counts as failure. Either way the activity
                    // finishes after the toast.
                    val status: Boolean = if (response.has("status")) {
                        response["status"].asBoolean
                    } else {
                        false
                    }
                    if (status) {
                        Toast.makeText(applicationContext, "Successfully Rated!!", Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(applicationContext, "Sorry..Try Again!!", Toast.LENGTH_LONG).show()
                    }
                    finish()
                    overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
                }

                // On error the activity stays open with the sheet expanded, so submit can be
                // pressed again.
                override fun onError(e: Throwable) {
                    HelperClass.hideProgressDialog()
                    Toast.makeText(applicationContext, "Sorry..Try Again!!", Toast.LENGTH_LONG).show()
                }

            })
        )
    }

    /**
     * Wires the Cast button and adds a session listener and a cast-state listener to the shared
     * CastContext. Each call stores the new listeners in the fields that onStop uses to remove
     * them.
     */
    private fun setupCast() {
        CastButtonFactory.setUpMediaRouteButton(applicationContext, media_route_button)

        // getSharedInstance can throw, for example when Cast is unavailable on the device. Both
        // catch blocks only log, leaving castContext as it was.
        try {
            castContext = CastContext.getSharedInstance(this)
        } catch (e: IllegalStateException) {
            Log.e("cinemagharapp", "cast context exception", e)
        } catch (e: Throwable) {
            Log.e("cinemagharapp", "cast context exception", e)
        }

        // Without a CastContext the button stays invisible and no listeners are added.
        if (castContext == null) {
            media_route_button.visibility = View.INVISIBLE
            return
        } else {
            if (castContext!!.castState != CastState.NO_DEVICES_AVAILABLE) {
                media_route_button.visibility = View.VISIBLE
            }

            // A session start shows the loading dialog. Started hands playback to the receiver.
            // Failed, ended and suspended sessions dismiss the dialog.
            castContext!!.sessionManager.addSessionManagerListener(object :
                SessionManagerListener<Session> {
                override fun onSessionEnded(session: Session?, error: Int) {
                    castLoadingDialog?.dismiss()
                }

                override fun onSessionEnding(session: Session?) {}

                override fun onSessionResumed(session: Session?, wasSuspended: Boolean) {}

                override fun onSessionResumeFailed(session: Session?, error: Int) {
                    castLoadingDialog?.dismiss()
                }

                override fun onSessionStarted(session: Session?, sessionId: String?) {
                    castLoadingDialog?.dismiss()
                    onApplicationConnected(session)
                }

                override fun onSessionStarting(session: Session?) {
                    showAlertDialog()
                }

                override fun onSessionStartFailed(session: Session?, error: Int) {
                    castLoadingDialog?.dismiss()
                }

                override fun onSessionSuspended(session: Session?, reason: Int) {
                    castLoadingDialog?.dismiss()
                }

                override fun onSessionResuming(session: Session?, sessionId: String?) {}

            }.also { sessionManagerListener = it })

            // No devices hides the button. Any other state shows it again, but only when it is
            // GONE.
            castContext!!.addCastStateListener(object: CastStateListener {
                override fun onCastStateChanged(newState: Int) {
                    if (newState == CastState.NO_DEVICES_AVAILABLE) {
                        media_route_button.visibility = View.GONE
                    } else {
                        if (media_route_button.visibility == View.GONE) {
                            media_route_button.visibility = View.VISIBLE
                        }
                    }
                }
            }.also { castStateListener = it })
        }
    }

    /**
     * Shows a non-cancelable "Initializing Cast.." dialog unless the activity is finishing, then
     * sets its width to 60% of the screen.
     */
    fun showAlertDialog() {
        castLoadingDialog = DialogsUtils.showLoadingAlertDialog(this@VideoPlayerActivity, "Initializing Cast..")
        castLoadingDialog?.setCancelable(false)
        if (!isFinishing) {
            castLoadingDialog?.show()
        }

        val screen = HelperClass.getScreenWidth(this@VideoPlayerActivity)
        val wmlp = WindowManager.LayoutParams()
        wmlp.copyFrom(castLoadingDialog?.getWindow()?.getAttributes())
        // Example: on a screen 1080 px wide the dialog becomes 648 px wide.
        wmlp.width = ((0.6f) * screen).toInt()
        castLoadingDialog?.getWindow()?.setAttributes(wmlp)
    }

    /**
     * Once a Cast session starts, playback moves to the receiver and this activity finishes in
     * every branch. The start position is the local position, or 0 when the local video has ended.
     */
    private fun onApplicationConnected(castSession: Session?) {
        // When the local player is ready and playing, it is paused first so audio does not keep
        // playing on the phone while the receiver loads.
        if (playerHolder.player.playWhenReady) {
            if (playerHolder.player.playbackState == Player.STATE_READY) {
                playerHolder.player.playWhenReady = false
                initializeCastPlayer(playerHolder.player.currentPosition)
                finish()
                return
            }
        }
        if (playerHolder.player.playbackState == Player.STATE_ENDED) {
            initializeCastPlayer(0)
        } else {
            initializeCastPlayer(playerHolder.player.currentPosition )
        }
        finish()
    }

    private fun loadRemoteMedia() {
        val castOptions = castContext!!.castOptions
        castOptions.receiverApplicationId
    }

    /**
     * Uploads the watched position in whole seconds for the episode when the stored type is
     * "series", otherwise for the video. A missing id defaults to 0. Example: playerLastPosition
     * 125400 ms is sent as 125, because integer division drops the remainder.
     */
    private fun callSaveWatchDuration() {
        val playerType = prefs.getString(Const.CURRENT_PLAYING_VIDEO_TYPE, "")
        val videoId = if (playerType == "series")
            prefs.getInt(Const.CURRENT_PLAYING_EPISODE_ID, 0)
        else prefs
            .getInt(Const.CURRENT_PLAYING_VIDEO_ID, 0)

        val accessToken = prefs.getString(Const.ACCESS_TOKEN, null)
        // Not added to disposable, which onDestroy clears: leaving the player runs onDestroy right
        // after this onPause, and the save must still reach the server.
        this.apiService.saveWatchedDuration(
            accessToken,
            videoId,
            (playerLastPosition / 1000).toInt()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                override fun onSuccess(response: JsonObject) {}

                override fun onError(e: Throwable) {}
            })
    }

    /**
     * Bundle keys for saved instance state, plus the watermark period.
     */
    companion object {
        private const val IS_AD_PLAYED = "isAdPlayed"
        private const val IS_DOWNLOADED = "isDownloaded"
        private const val LAST_POSITION = "playerLastPosition"
        /**
         * Milliseconds between watermark moves, passed to postDelayed.
         */
        private const val WATERMARK_INTERVAL = 15000
    }

}
