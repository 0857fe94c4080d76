package com.cyvedex.YoutubeVideoPlayerProject

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import backend.BackendServer
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.URL
import java.nio.file.Paths

/** What the tests and the start command share: the backend replacement, the network, waiting. */
object Harness {
    /** The replacement backend on the port that the app's api_base_url names. */
    val backend: BackendServer by lazy { BackendServer.start(8080, Paths.get("stubs/server/seed.json")) }

    val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Gives the emulated phone a Wi-Fi network, as HelperClass.isOnline looks for, and starts
     * Firebase's init provider as a phone's system would (Robolectric creates no providers itself).
     */
    fun online() {
        backend
        if (FirebaseApp.getApps(context).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${context.packageName}.firebaseinitprovider")
        }
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) // ExoPlayer's downloads wait for it
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    /** A JSON answer of the backend, as the tests' own look at what it serves. */
    fun get(path: String): JsonObject =
        JsonParser.parseString(URL(backend.baseUrl() + path).readText()).asJsonObject

    /** Runs the main looper until condition holds, as the app's background requests come back. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }
}
