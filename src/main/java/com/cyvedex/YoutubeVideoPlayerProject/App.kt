package com.cyvedex.YoutubeVideoPlayerProject

import android.app.Application
import com.yariksoffice.lingver.Lingver
import dagger.hilt.android.HiltAndroidApp

/**
 * The application: sets up Hilt and applies the language chosen in Settings (English until one
 * is chosen).
 */
@HiltAndroidApp(Application::class)
class App : Hilt_App() {
    override fun onCreate() {
        super.onCreate()
        Lingver.init(this, "en")
    }
}
