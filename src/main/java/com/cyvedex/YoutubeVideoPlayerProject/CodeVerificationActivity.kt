/*
 * Verifies the registration code sent to a phone number. The screen shows the number from the
 * intent and counts down 60 seconds before the resend link becomes active. It sends a 4-digit PIN
 * to the server. Requests run on the io scheduler and report back on the main thread, and every
 * subscription goes into one CompositeDisposable that onDestroy disposes along with the pending
 * countdown tick. A successful verification stores the bearer token, user ids and login flag in
 * preferences, sends the Firebase device token in the background, and opens GoldActivity.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.chaos.view.PinView
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils
import com.cyvedex.YoutubeVideoPlayerProject.utility.saveDeviceToken
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class CodeVerificationActivity : AppCompatActivity() {

    /**
     * Holds the resend, verify and device-token subscriptions so onDestroy can cancel all of them
     * at once.
     */
    private val disposable = CompositeDisposable()
    /**
     * Number the code was sent to, used by both the resend and verify requests; it is empty if the
     * intent had no "phone" extra.
     */
    private var phone = ""
    private lateinit var apiService: ApiService
    private lateinit var prefs: SharedPreferences

    /**
     * Seconds elapsed in the resend countdown. It is never reset, so the countdown runs only once
     * per activity instance.
     */
    private var count = 0
    /**
     * Uses the main looper so the runnable can update views directly.
     */
    private val resendCodeHandler = Handler(Looper.getMainLooper())
    /**
     * Runs once a second from onCreate. For example, the 15th tick shows 45. The 60th tick stops
     * rescheduling, hides the countdown, and turns the resend text red and clickable.
     */
    private val resendCodeRunnable = object : Runnable {
        override fun run() {
            count++
            if(count >= 60) {
                findViewById<TextView>(R.id.countdown).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.resendCode).setTextColor(ContextCompat.getColor(this@CodeVerificationActivity, R.color.red))
                findViewById<TextView>(R.id.resendCode).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        callResendCode()
                    }
                })
            } else {
                findViewById<TextView>(R.id.countdown).text = (60 - count).toString()
                // Reposting itself here is what keeps the countdown going; the finishing branch
                // does not repost.
                resendCodeHandler.postDelayed(this, 1000)
            }
        }
    }

    /**
     * Hides the resend link while the request is in flight so it cannot be tapped twice. The link
     * is shown again on a network error or a false status.
     */
    private fun callResendCode() {
        findViewById<TextView>(R.id.resendCode).visibility = View.INVISIBLE
        disposable.add(apiService.resendRegistrationCode(phone).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                override fun onError(e: Throwable) {
                    findViewById<TextView>(R.id.resendCode).visibility = View.VISIBLE
                    Log.e("cinemagharapp", "resendRegistrationCode error: ", e)
                    // Passes recreate() to the error helper as its callback; the phone number
                    // survives recreation through onSaveInstanceState.
                    HelperClass.showErrorMessage(e, this@CodeVerificationActivity) { recreate() }
                }

                override fun onSuccess(response: JsonObject) {
                    // A missing "status" counts as failure.
                    val status = if(response.has("status")) response["status"].asBoolean else false
                    // Falls back to "Code Resent" when "message" is absent or cannot be read as a
                    // string, such as a JSON null or an object.
                    val message = try {
                        if(response.has("message")) response["message"].asString else "Code Resent"
                    } catch (e: Throwable) {
                        Log.e("cinemagharapp", "message response error", e)
                        "Code Resent"
                    }
                    if(!status) {
                        findViewById<TextView>(R.id.resendCode).visibility = View.VISIBLE
                        Log.e("cinemagharapp", "resendRegistrationCode error")
                    } else {
                        Toast.makeText(this@CodeVerificationActivity, message, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        )
    }

    /**
     * Called only after the click handler has made the verify button unclickable. Both callbacks
     * restore it and hide the progress dialog before handling the result.
     */
    private fun pinRequest(pin: String) {
        HelperClass.showProgressDialog(this, "Validating pin code....")
        disposable.add(apiService.verifyRegistrationCode(phone, pin).
            subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                override fun onError(e: Throwable) {
                    findViewById<Button>(R.id.verifyCode).isClickable = true
                    HelperClass.hideProgressDialog()
                    HelperClass.showError(e, applicationContext)
                }

                override fun onSuccess(response: JsonObject) {
                    findViewById<Button>(R.id.verifyCode).isClickable = true
                    HelperClass.hideProgressDialog()
                    // A missing status means rejected, and the message defaults to a retry prompt.
                    val status = if (response.has("status")) response["status"].asBoolean else false
                    val message = if (response.has("message")) response["message"].asString else "Login invalid...Try Again!!"
                    if(status) {
                        // A successful body is expected to carry data.accessToken, data.id and
                        // data[Const.USER_UNIQUE_ID].
                        val data = response["data"].asJsonObject
                        // Stored with the "Bearer " prefix, ready to use as an HTTP bearer
                        // authorization value.
                        val token = "Bearer " + data["accessToken"].asString

                        PrefUtils.set(prefs, Const.ACCESS_TOKEN, token)
                        // Fetches the Firebase instance token asynchronously, mapping the result
                        // to its token string or to null. The login steps below do not wait for
                        // it.
                        FirebaseInstanceId.getInstance().instanceId.continueWith<String> { it.result?.token }.addOnCompleteListener(object : OnCompleteListener<String> {
                            override fun onComplete(task: Task<String>) {
                                try {
                                    if (task.isComplete && task.result != null) {
                                        val refreshedToken = task.result ?: ""
                                        // Only a non-empty token is uploaded. The upload is added
                                        // to disposable, so destroying this activity cancels it.
                                        if (refreshedToken.isNotEmpty()) {
                                            disposable.add(
                                                saveDeviceToken(
                                                    apiService,
                                                    token,
                                                    refreshedToken
                                                )
                                            )
                                        }
                                    }
                                } catch (e: Throwable) {
                                    Log.e("cinemagharapp", "firebaseMessaging error", e)
                                }
                            }
                        })
                        // Marks the session as logged in together with the server ids.
                        PrefUtils.set(prefs, Const.IS_LOGGED_IN, true)
                        PrefUtils.set(prefs, Const.USER_ID, data["id"].asInt)
                        PrefUtils.set(prefs, Const.USER_UNIQUE_ID, data[Const.USER_UNIQUE_ID].asString)

                        Toast.makeText(this@CodeVerificationActivity, message, Toast.LENGTH_SHORT).show()
                        val intent = Intent(this@CodeVerificationActivity, GoldActivity::class.java)
                        // If GoldActivity is already in the task, the activities above it are
                        // cleared instead of stacking a new copy.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)

                    } else {
                        // On rejection, shows the server message (or the default) in a dialog
                        // whose OK button only dismisses it. The PIN stays editable for another
                        // try.
                        @SuppressLint("InflateParams") val dialogView =
                            layoutInflater.inflate(R.layout.error_layout, null)
                        dialogView.findViewById<TextView>(R.id.msg).text = message
                        val dialog = HelperClass.showAlertDialog(this@CodeVerificationActivity, dialogView)
                        dialogView.findViewById<Button>(R.id.ok).setOnClickListener {
                            dialog?.dismiss()
                        }
                    }
                }

            }))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets the layout extend behind the system bars. API 30 and later use
        // setDecorFitsSystemWindows, and older versions use the layout flags.
        window.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                setDecorFitsSystemWindows(false)
            }
            else {
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
        }
        setContentView(R.layout.activity_code_verification)
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)

        // Both the service and prefs must be set here, before any click or countdown can trigger a
        // request or a preference write.
        apiService = ApiClient.getClient(this)!!.create(ApiService::class.java)
        prefs = PrefUtils.customPrefs(this, Const.preferenceName)

        phone = intent.getStringExtra("phone").orEmpty()
        findViewById<TextView>(R.id.phoneNumber).text = phone

        // The first tick comes one second after creation.
        resendCodeHandler.postDelayed(resendCodeRunnable, 1000)

        findViewById<Button>(R.id.verifyCode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Only an entry of exactly 4 characters is sent; anything else shows the length
                // error instead.
                if(findViewById<PinView>(R.id.pinView).text.toString().length != 4) {
                    findViewById<TextView>(R.id.errorText).text = resources.getString(R.string.pin_length_error)
                    findViewById<TextView>(R.id.errorText).visibility = View.VISIBLE
                } else {
                    // Blocks repeat taps until a response arrives, preventing duplicate verify
                    // requests.
                    findViewById<Button>(R.id.verifyCode).isClickable = false
                    pinRequest(findViewById<PinView>(R.id.pinView).text.toString())
                }
            }
        })
    }

    /**
     * Disposing stops request callbacks from touching the views of a destroyed activity, and
     * removing the callback stops the countdown.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable.dispose()
        resendCodeHandler.removeCallbacks(resendCodeRunnable)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The saved value replaces the one read from the intent.
        phone = savedInstanceState.getString(PHONE_NUMBER).orEmpty()
        findViewById<TextView>(R.id.phoneNumber).text = phone
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so that recreate() or a configuration change keeps the number.
        outState.putString(PHONE_NUMBER, phone)
    }

    companion object {
        /**
         * Bundle key for the saved phone number.
         */
        private const val PHONE_NUMBER = "phoneNumber"
    }
}
