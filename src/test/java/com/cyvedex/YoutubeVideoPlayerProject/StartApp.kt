package com.cyvedex.YoutubeVideoPlayerProject

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the backend replacement, then the
 * app from its launcher intent on Robolectric with a Wi-Fi network, as a phone would, and writes
 * what the first screen shows to target/screen.png. Skip then leads to the home screen, which is
 * written to target/home.png once it has loaded from the backend.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        Harness.online()
        val context = RuntimeEnvironment.getApplication()
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val component = launcher.component!!.className
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(component) as Class<Activity>, launcher)
            .setup().get()
        ShadowLooper.idleMainLooper()
        write(activity, "target/screen.png")
        println("Started $component; its screen is in target/screen.png")
        activity.findViewById<View>(R.id.skip).performClick()
        val home = Robolectric.buildActivity(GoldActivity::class.java, shadowOf(activity).nextStartedActivity)
            .setup().get()
        Harness.waitFor("the home screen's rows") {
            home.findViewById<View>(R.id.progressBarExclusive).visibility == View.GONE &&
                home.findViewById<View>(R.id.progressBarTrending).visibility == View.GONE
        }
        write(home, "target/home.png")
        println("Home screen is in target/home.png")
    }

    private fun write(activity: Activity, path: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        FileOutputStream(File(path)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
