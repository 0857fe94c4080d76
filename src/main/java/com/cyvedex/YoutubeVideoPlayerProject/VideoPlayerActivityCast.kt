/*
 * Plays a single clip locally and can hand it to a Cast receiver, then collects a star rating from
 * the viewer before the screen closes. onCreate wires the views and calls setupCast, which builds
 * a CastPlayer. onStart creates a fresh PlayerHolder and onStop releases it, so local playback
 * lives only while the screen is visible. When a Cast session appears, the same clip URL is loaded
 * on the receiver at the local player's position. Back presses open a bottom sheet whose submit
 * posts the rating on an IO thread, and onDestroy undoes the Cast hooks.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.app.Dialog
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.appcompat.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.RatingBar
import android.widget.TextView

import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.player.MediaLibrary
import com.cyvedex.YoutubeVideoPlayerProject.player.PlayerHolder
import com.cyvedex.YoutubeVideoPlayerProject.player.PlayerState
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.cast.CastPlayer
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.common.images.WebImage
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_video_player.*

class VideoPlayerActivityCast : AppCompatActivity(),PlayerControlView.VisibilityListener {

    private var player: SimpleExoPlayer? = null
    private var shouldAutoPlay: Boolean = false
    private var trackSelector: DefaultTrackSelector? = null
    // Assigned only in createMediaSession, together with mediaSessionConnector;
    // activateMediaSession, deactivateMediaSession and releaseMediaSession throw
    // UninitializedPropertyAccessException if called before it.
    lateinit var mediaSession: MediaSessionCompat
    // Stays unset when setupCast returns early; castStateListener and castPlayer are assigned only
    // after it, so their null checks in onDestroy also keep this lateinit from being read unset.
    lateinit var castContext:CastContext
    // What this screen adds to castContext, which outlives it; onDestroy takes them off again.
    private var castStateListener: CastStateListener? = null
    private var castPlayer: CastPlayer? = null
    // Recreated by initPlayer on every onStart and released in onStop; the Cast session callback
    // and manageBottomSheet read it, so they assume onStart has already run.
    lateinit var playerHolder: PlayerHolder
    // One instance passed to every PlayerHolder this screen creates, so the object the Cast
    // callback reads its position from stays the same across stop and start.
    val playerState = PlayerState()
    private val disposable = CompositeDisposable()
    private var mFullScreenDialog: Dialog? = null
    private var mExoPlayerFullscreen = false
    private val STATE_PLAYER_FULLSCREEN = "playerFullscreen"
    lateinit var prefs: SharedPreferences
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val decorView = window.decorView
            // Lets the layout draw under the status bar while keeping its insets stable as the
            // bars show or hide; these flags are deprecated, hence the suppression on onCreate.
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Block screenshots and screen recording of the player
            getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        setContentView(R.layout.activity_video_player)
        prefs = PrefUtils.customPrefs(this,Const.preferenceName)

        shouldAutoPlay = true

        manageDrawable()
        // The rating sheet starts hidden and is expanded only by manageBottomSheet.
        val sheetBehavior = BottomSheetBehavior.from(bottom_sheet)
        sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        // The back button doesn't close the screen; like onBackPressed it stops playback and opens
        // the rating sheet.
        backBtn.setOnClickListener {
            manageBottomSheet()
        }

        val ratingBar = findViewById<RatingBar>(R.id.ratingBar)

        // Mirrors every rating change, by touch or by code, into ratingText as a float string, so
        // four stars show as 4.0 and three and a half as 3.5.
        ratingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser->
            val text = findViewById<TextView>(R.id.ratingText)
            text.text = rating.toString()
        }

        // Runs after setContentView so the route button exists before CastButtonFactory binds to
        // it.
        setupCast()
    }

    private fun initFullscreenDialog() {

        // Full-screen dialog for the player; its back key first runs closeFullscreenDialog when
        // mExoPlayerFullscreen is set, then falls through to the dialog's default back handling.
        mFullScreenDialog = object : Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            override fun onBackPressed() {
                if (mExoPlayerFullscreen)
                    closeFullscreenDialog()
                super.onBackPressed()
            }
        }
    }

    private fun closeFullscreenDialog() {


    }

    fun setupCast() {
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), media_route_button)
        // getSharedInstance throws when the Cast framework can't start (no Play services); then there
        // is no cast and playback stays local, as in VideoPlayerActivity.
        castContext = try { CastContext.getSharedInstance(this) } catch (e: RuntimeException) { return }

        // Shows the route button at once if devices are already known; the listener below keeps it
        // in sync afterwards.
        if(castContext.getCastState() != CastState.NO_DEVICES_AVAILABLE) {
            media_route_button.setVisibility(View.VISIBLE);
        }
        castContext.addCastStateListener(object: CastStateListener {
            override fun onCastStateChanged(newState: Int) {
                if(newState==CastState.NO_DEVICES_AVAILABLE) {
                    media_route_button.setVisibility(View.GONE);
                } else {
                    if(media_route_button.getVisibility() == View.GONE) {
                        media_route_button.setVisibility(View.VISIBLE);
                    }
                }
            }

        }.also { castStateListener = it })
        // Needs castContext, so it comes after the early return above.
        initializeCastPlayer();
    }

    fun initializeCastPlayer() {
        // The title, artist and cover image sent to the receiver are fixed values, not taken from
        // the video being played.
        val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        movieMetadata.putString(MediaMetadata.KEY_TITLE, "Welcome to Cinemaghar App");
        movieMetadata.putString(MediaMetadata.KEY_ALBUM_ARTIST, "Alex Morgan");

        val imgUrl = "https://media.example/images/cover.jpg?raw=true"

        movieMetadata.addImage(WebImage(Uri.parse(imgUrl)));

        // Uses the same URL resource as initPlayer, so the receiver plays the clip that was
        // playing locally; STREAM_TYPE_BUFFERED marks it as on-demand rather than live content.
        val mediaInfo = MediaInfo.Builder(getString(R.string.cast_clip_url))
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType("video/x-unknown")
            .setMetadata(movieMetadata)
            .build();

        val mediaQueueItem = MediaQueueItem.Builder(mediaInfo).build();

        // Kept in the field so onDestroy can release it; the listener below captures the local
        // val.
        val castPlayer = CastPlayer(castContext)
        this.castPlayer = castPlayer
        castPlayer.setSessionAvailabilityListener(object : CastPlayer.SessionAvailabilityListener {
            override fun onCastSessionAvailable() {
                // loadItem takes its start position in milliseconds, so a local position of 90000
                // starts the receiver 90 seconds in; this reads playerHolder, which exists only
                // once onStart has run.
                castPlayer.loadItem(mediaQueueItem, playerHolder.playerState.position)
            }

            override fun onCastSessionUnavailable() {

            }

        })
    }

    @Suppress("DEPRECATION")
    fun manageBottomSheet() {
        // Stopped first so the video doesn't keep playing behind the sheet.
        playerHolder.stopPlayer()
        val sheetBehavior = BottomSheetBehavior.from(bottom_sheet)
        HelperClass.changeShapeBgColor(
            resources.getColor(R.color.colorGrey),
            submit,
            0,
            resources.getColor(R.color.colorRed),
            40f
        )
        HelperClass.changeShapeBgColor(
            resources.getColor(R.color.colorGrey),
            cancel,
            0,
            resources.getColor(R.color.colorRed),
            40f
        )
        sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

        // setOnClickListener replaces any earlier listener, so opening the sheet repeatedly
        // doesn't stack handlers.
        cancel.setOnClickListener {
            // Leaves without rating, using the reverse transition.
            finish()
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)

        }

        submit.setOnClickListener {
            rateMovie()
        }

    }

    fun rateMovie() {
        HelperClass.showProgressDialog(
            this@VideoPlayerActivityCast,
            "Submitting your rating..."
        )
        val apiService = ApiClient.getClient(this@VideoPlayerActivityCast)!!.create(ApiService::class.java)
        // Sends the stored access token and current video id with the bar's rating; a missing
        // token goes as null and a missing id as -1.
        disposable.add(
            apiService.rate(prefs.getString(Const.ACCESS_TOKEN, null),prefs.getInt(Const.CURRENT_PLAYING_VIDEO_ID, -1),ratingBar.rating)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                    // Runs on the main thread because of observeOn, so it may hide the dialog and
                    // finish the activity.
                    override fun onSuccess(response: JsonObject) {
                        HelperClass.hideProgressDialog()
                        val status = response["status"].asBoolean
                        // Only a true status closes the screen; on false the progress dialog is
                        // gone and the sheet stays open for another try.
                        if(status)
                        {
                            finish()
                            overridePendingTransition(
                                R.anim.activity_back_in,
                                R.anim.activity_back_out
                            )
                        }
                    }

                    // Network and HTTP failures end here; the sheet stays open so the viewer can
                    // submit again.
                    override fun onError(e: Throwable) {
                        HelperClass.hideProgressDialog()
                        HelperClass.showError(e,this@VideoPlayerActivityCast)
                    }
                })
        )
    }

    fun initPlayer()
    {
        // A new holder per start, playing the same clip URL as the Cast item and sharing
        // playerState with earlier holders.
        playerHolder = PlayerHolder(
            context = this@VideoPlayerActivityCast,
            playerView = player_view,
            playerState = playerState,
            videoUrl = getString(R.string.cast_clip_url)
        )

        playerHolder.player.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            }
        })
    }

    @Suppress("DEPRECATION")
    fun manageDrawable() {
        backBtn.backgroundTintList =
            ColorStateList.valueOf(resources.getColor(R.color.colorWhite))
    }

    fun createMediaSession() {
        // Uses the package name as the session tag.
        mediaSession = MediaSessionCompat(this@VideoPlayerActivityCast, packageName)
        mediaSessionConnector = MediaSessionConnector(mediaSession)
        // Media controllers get each queue entry's title and art from MediaLibrary by the player's
        // window index, so window 0 shows MediaLibrary.get(0).
        mediaSessionConnector.setQueueNavigator(object : TimelineQueueNavigator(mediaSession) {
            override fun getMediaDescription(windowIndex: Int): MediaDescriptionCompat {
                return MediaLibrary.get(windowIndex)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        castStateListener?.let { castContext.removeCastStateListener(it) }
        castPlayer?.release()
        // A pending rating request is dropped, so its callback never reaches this destroyed screen.
        disposable.clear()
    }

    override fun onStart() {
        super.onStart()
        // Paired with releasePlayer in onStop, so no local player is held while the screen is
        // hidden.
        initPlayer()
    }

    override fun onStop() {
        super.onStop()
        releasePlayer()
    }

    fun releaseMediaSession()
    {
        mediaSession.release()
    }

    lateinit var mediaSessionConnector: MediaSessionConnector

    fun activateMediaSession() {
        // Needs createMediaSession and initPlayer first; it binds the current holder's player, so
        // the player built by a later onStart isn't bound until this runs again.
        mediaSessionConnector.setPlayer(playerHolder.player, null)
        mediaSession.isActive = true
    }

    fun releasePlayer() {
        playerHolder.release()

    }

    fun deactivateMediaSession()
    {
        // Detaches the player so the session no longer drives it, then marks the session inactive.
        mediaSessionConnector.setPlayer(null, null)
        mediaSession.isActive = false
    }

    // Back never finishes the screen directly; it shows the rating sheet, whose cancel or a
    // successful submit then closes it.
    override fun onBackPressed() {
        manageBottomSheet()
    }

    override fun onVisibilityChange(visibility: Int) {
    }
}
