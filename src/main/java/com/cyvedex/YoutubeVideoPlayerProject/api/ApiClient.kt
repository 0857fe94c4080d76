package com.cyvedex.YoutubeVideoPlayerProject.api

import android.content.Context
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * One Retrofit client for the app's own server. Its base URL is the string resource
 * api_base_url, read when the client is first built.
 */
object ApiClient {
    private const val DEFAULT_BASE_URL = "http://localhost:8080/"

    /** The server's base URL, always ending in '/'. Other URLs of the server are built on it. */
    @Volatile
    var baseUrl: String = DEFAULT_BASE_URL
        private set

    private var retrofit: Retrofit? = null

    @Synchronized
    fun getClient(context: Context): Retrofit? {
        if (retrofit == null) {
            val configured = context.applicationContext.getString(R.string.api_base_url).trim()
            baseUrl = when {
                configured.isEmpty() -> DEFAULT_BASE_URL
                configured.endsWith("/") -> configured
                else -> "$configured/"
            }
            val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()
            retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }
        return retrofit
    }
}
