/*
 * Lets a signed-in user change a four-digit PIN. On creation it loads the profile with the stored
 * access token and shows the phone number. The button handler checks the three PIN fields locally,
 * then calls the change-PIN endpoint. Both network calls run on the io scheduler and deliver
 * results on the main thread. They are held in one CompositeDisposable that is cleared in
 * onDestroy, and each shows a progress dialog that every success and error callback hides again.
 */
package com.cyvedex.YoutubeVideoPlayerProject.activities

import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.chaos.view.PinView
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.models.ProfileResponse
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils
import com.google.gson.JsonObject
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class ChangePinActivity : AppCompatActivity() {

    /**
     * Holds both subscriptions; clearing it in onDestroy disposes them, so no callback touches the
     * views of a destroyed activity.
     */
    private val disposable = CompositeDisposable()
    /**
     * Assigned in onCreate before getProfileInfo reads the access token; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var prefs: SharedPreferences

    /**
     * Null when the launching intent has no "activity" extra.
     */
    var previousActivity: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On API 30 and later, content is drawn behind the system bars; older versions get the
        // same edge-to-edge layout through the deprecated visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        setContentView(R.layout.activity_change_code)

        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)

        // Must run before getProfileInfo below, because both requests read the token from these
        // preferences.
        prefs = PrefUtils.customPrefs(this, Const.preferenceName)

        previousActivity = intent.getStringExtra("activity")

        // Closes the screen with finish() directly, so it skips the reverse animation that
        // onBackPressed applies.
        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            finish()
        }

        // Starts the profile request before the button listener is attached; the progress dialog
        // covers the screen until a callback hides it.
        getProfileInfo()

        findViewById<Button>(R.id.btnChangeCode).setOnClickListener {

            val oldPin = findViewById<PinView>(R.id.oldPinNumber).text.toString()

            val newPin = findViewById<PinView>(R.id.newPinNumber).text.toString()

            val confirmNewPin = findViewById<PinView>(R.id.confirmNewPinNumber).text.toString()

            // Length is checked before the match, so entering "12" in any field shows the length
            // message rather than a mismatch, and no request is sent.
            if (oldPin.length == 4 && newPin.length == 4 && confirmNewPin.length == 4) {

                if (newPin == confirmNewPin) {
                    // Clears any message left over from an earlier failed attempt.
                    findViewById<TextView>(R.id.errorText).text = ""

                    // Blocks repeated taps from sending duplicate requests while one is pending.
                    // Only the failure paths make it clickable again, since success closes the
                    // screen.
                    findViewById<Button>(R.id.btnChangeCode).isClickable = false
                    findViewById<Button>(R.id.btnChangeCode).text = getString(R.string.loading)


                    sendPinChangeRequest(oldPin, newPin, confirmNewPin)

                } else {

                    findViewById<TextView>(R.id.errorText).text =
                            getString(R.string.pin_confirmation_no_match)

                }

            } else {
                findViewById<TextView>(R.id.errorText).text = getString(R.string.pin_length_message)
            }


        }

    }

    private fun getProfileInfo() {


        HelperClass.showProgressDialog(this, "Waiting for request to complete")

        // The non-null assertion throws NullPointerException if getClient returns null.
        val apiService = ApiClient.getClient(this)!!.create(ApiService::class.java)
        // Sends null as the token when none is stored under Const.ACCESS_TOKEN.
        disposable.add(
                apiService.getProfile(
                        PrefUtils.get<String>(
                                prefs,
                                Const.ACCESS_TOKEN,
                                null
                        )
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<ProfileResponse>() {
                            override fun onSuccess(response: ProfileResponse) {

                                HelperClass.hideProgressDialog()


                                val phone = response.data.phoneNumber


                                findViewById<TextView>(R.id.phoneNumber).text = phone

                            }

                            override fun onError(error: Throwable) {

                                HelperClass.hideProgressDialog()

                                // Only a 401 response is acted on here; any other HTTP status just
                                // hides the dialog and leaves the screen open.
                                if (error is HttpException) {

                                    if (error.code() == 401) {
                                        Toast.makeText(
                                                applicationContext,
                                                "Session expired..please login to continue",
                                                Toast.LENGTH_LONG
                                        ).show()

                                        // Wipes every stored value, including the access token.
                                        // FIRST_TIME_LOADED is written after the clear so it
                                        // survives; writing it first would erase it.
                                        prefs.edit().clear().apply()

                                        PrefUtils.set(
                                                prefs,
                                                Const.FIRST_TIME_LOADED,
                                                true
                                        )

                                        // Tells a caller that started this screen for a result
                                        // that it ended because the session expired.
                                        setResult(RESULT_CANCELED)
                                        finish()
                                    }

                                } else {
                                    // Errors that are not HTTP errors, such as a connection
                                    // failure, show a generic message and close the screen.
                                    Toast.makeText(
                                            applicationContext,
                                            "Sorry..Try Again!!",
                                            Toast.LENGTH_LONG
                                    ).show()
                                    finish()
                                }

                            }

                        })
        )


    }


    override fun onDestroy() {
        super.onDestroy()
        // Disposes any pending request so its callbacks never run after the views are gone.
        disposable.clear()
    }

    private fun sendPinChangeRequest(oldPin: String, newPin: String, confirmNewPin: String) {
        HelperClass.showProgressDialog(this, "Waiting for request to complete")

        val apiService = ApiClient.getClient(this)!!.create(ApiService::class.java)

        disposable.add(
                apiService.changePin(
                        PrefUtils.get<String>(
                                prefs,
                                Const.ACCESS_TOKEN,
                                null
                        ),
                        oldPin,
                        newPin,
                        confirmNewPin
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<JsonObject>() {

                            override fun onSuccess(jsonObject: JsonObject) {


                                HelperClass.hideProgressDialog()

                                // A missing "status" counts as failure and a missing "message"
                                // shows an empty toast. For example,
                                // {"status":false,"message":"Wrong PIN"} shows "Wrong PIN" and
                                // re-enables the button.
                                var statusObtained = false

                                var messageObtained = ""

                                if (jsonObject.has("status")) {
                                    statusObtained = jsonObject.get("status").asBoolean
                                }

                                if (jsonObject.has("message")) {
                                    messageObtained = jsonObject.get("message").asString
                                }

                                // On success the screen closes, so the button is not reset.
                                if (statusObtained) {

                                    Toast.makeText(
                                            applicationContext,
                                            "Successfully changed password",
                                            Toast.LENGTH_LONG
                                    ).show()

                                    finish()


                                } else {

                                    Toast.makeText(
                                            applicationContext,
                                            messageObtained,
                                            Toast.LENGTH_LONG
                                    ).show()

                                    findViewById<Button>(R.id.btnChangeCode).isClickable = true
                                    findViewById<Button>(R.id.btnChangeCode).text =
                                            getString(R.string.change_pin)

                                }


                            }

                            override fun onError(error: Throwable) {

                                HelperClass.hideProgressDialog()

                                // If the throwable has no message, the toast reads "Error: null".
                                Toast.makeText(
                                        applicationContext,
                                        "Error: " + error.message,
                                        Toast.LENGTH_LONG
                                ).show()

                                // Let the user retry after a failed request
                                findViewById<Button>(R.id.btnChangeCode).isClickable = true
                                findViewById<Button>(R.id.btnChangeCode).text =
                                        getString(R.string.change_pin)
                            }

                        })
        )


    }


    override fun onBackPressed() {

        super.onBackPressed()

        // Applied after super.onBackPressed finishes the activity, so the exit plays the reverse
        // of the entry animation set in onCreate.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)

    }

}
