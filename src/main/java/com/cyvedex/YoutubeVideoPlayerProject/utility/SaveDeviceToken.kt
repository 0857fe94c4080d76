/*
 * Sends the access token and Firebase token to the backend, tagged as "android". The call runs on
 * the IO scheduler and its result is delivered on the main thread.
 */
package com.cyvedex.YoutubeVideoPlayerProject.utility

import android.util.Log
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

fun saveDeviceToken(
    apiService: ApiService,
    accessToken: String,
    firebaseToken: String
): DisposableSingleObserver<JsonObject> {
    // The returned observer is a Disposable the caller can dispose to drop the result. A
    // successful response is ignored, and errors are only logged.
    return apiService.saveDeviceToken(accessToken, firebaseToken, "android")
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
            override fun onSuccess(response: JsonObject) {
            }

            override fun onError(e: Throwable) {
                Log.e("cinemagharapp", "saveDeviceToken error", e)
            }
        })
}
