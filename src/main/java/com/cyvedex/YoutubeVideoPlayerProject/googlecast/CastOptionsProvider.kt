/*
 * Configures Cast for the app. It reads the receiver app id from string resources. Both the media
 * notification tap and the expanded controller open ExpandedControlsActivity. No extra session
 * providers are registered.
 */
package com.cyvedex.YoutubeVideoPlayerProject.googlecast

import android.content.Context
import com.cyvedex.YoutubeVideoPlayerProject.ExpandedControlsActivity
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions

class CastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {
        // Tapping the media notification opens the same activity that the expanded controller
        // option below uses.
        val notificationOptions = NotificationOptions.Builder()
                .setTargetActivityClassName(ExpandedControlsActivity::class.java.name)
                .build()

        val castMediaOptions = CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity::class.java.name)
                .build()

        return CastOptions.Builder()
                .setReceiverApplicationId(context.getString(R.string.app_id))
                .setCastMediaOptions(castMediaOptions)
                .build()
    }

    /**
     * Returning null adds no session providers.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
        return null
    }


}
