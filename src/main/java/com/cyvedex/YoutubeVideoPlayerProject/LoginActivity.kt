/*
 * Runs sign in, registration and forgot PIN on one screen, each as one RxJava Single from
 * apiService, subscribed on the io scheduler and handled on the main thread. showSection picks
 * which of the three layouts is visible and records it in currentSection; that value is kept
 * across recreation through the saved state and decides what back does. Each request first makes
 * its button unclickable and shows the progress dialog, and both its success and error callbacks
 * undo that. In this file only sign in writes the session: storeSession stores it and starts
 * sending the push token, then onLoggedIn sets the result and finishes. onDestroy disposes every
 * pending call held in disposable.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.chaos.view.PinView
import com.cyvedex.YoutubeVideoPlayerProject.activities.MyAccountActivity
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils
import com.cyvedex.YoutubeVideoPlayerProject.utility.saveDeviceToken
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

/**
 * Sign in with phone number and 4-digit PIN, registration and forgot PIN, as three sections of one
 * screen.
 *
 * The optional "activity" extra names the screen that sent the user here. After a successful sign
 * in "myAccount" opens MyAccountActivity; every other value (settings, gold, detail) or none just
 * returns. RESULT_OK is set on a successful sign in, which SettingsActivity reads under its
 * LOGIN_REQUEST_CODE. Registration hands over to CodeVerificationActivity with the "phone" extra;
 * that screen stores the session and opens GoldActivity itself.
 */
class LoginActivity : AppCompatActivity() {

    /**
     * Holds the sign in, register and forgot PIN calls so that onDestroy can drop them together.
     */
    private val disposable = CompositeDisposable()
    private lateinit var apiService: ApiService
    private lateinit var prefs: SharedPreferences

    /**
     * Read once in onCreate from the "activity" extra. Only the value "myAccount" changes what
     * happens after sign in.
     */
    private var previousActivity: String? = null

    /**
     * Shows exactly one of the three layouts and hides the other two. A value that matches none of
     * the constants, such as 5, hides all three. The old error text is cleared each time, so a
     * message from one section does not carry over to the next.
     */
    private fun showSection(section: Int) {
        findViewById<LinearLayout>(R.id.signInLayout).visibility =
            if (section == SECTION_SIGN_IN) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.registerLayout).visibility =
            if (section == SECTION_REGISTER) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.forgotPinLayout).visibility =
            if (section == SECTION_FORGOT_PIN) View.VISIBLE else View.GONE
        // onBackPressed and onSaveInstanceState read this value, so it must change together with
        // the visibility.
        currentSection = section
        hideError()
    }

    /**
     * The initializer runs when the activity is constructed, before onCreate calls showSection, so
     * the value is valid even before any section has been shown.
     */
    private var currentSection = SECTION_SIGN_IN

    private fun showErrorText(message: String) {
        findViewById<TextView>(R.id.errorText).text = message
        findViewById<TextView>(R.id.errorText).visibility = View.VISIBLE
    }

    private fun hideError() {
        findViewById<TextView>(R.id.errorText).text = ""
        findViewById<TextView>(R.id.errorText).visibility = View.GONE
    }

    /**
     * The same error dialog CodeVerificationActivity shows for a false status.
     */
    private fun showAlert(message: String) {
        // There is no parent to inflate into, because the view becomes the dialog's content.
        @SuppressLint("InflateParams") val dialogView =
            layoutInflater.inflate(R.layout.error_layout, null)
        dialogView.findViewById<TextView>(R.id.msg).text = message
        val dialog = HelperClass.showAlertDialog(this@LoginActivity, dialogView)
        // HelperClass.showAlertDialog may return null, so the OK button dismisses only a dialog
        // that was actually returned.
        dialogView.findViewById<Button>(R.id.ok).setOnClickListener {
            dialog?.dismiss()
        }
    }

    /**
     * A missing or JSON-null "status" counts as failure. For example, {"message":"x"} gives false,
     * so the caller shows its alert.
     */
    private fun statusOf(response: JsonObject): Boolean =
        if (response.has("status") && !response["status"].isJsonNull) response["status"].asBoolean else false

    /**
     * Falls back when "message" is missing or null, and also when reading it as a string throws,
     * for example when it is an object. {"status":true,"message":null} with fallback "PIN Sent"
     * gives "PIN Sent".
     */
    private fun messageOf(response: JsonObject, fallback: String): String = try {
        if (response.has("message") && !response["message"].isJsonNull) response["message"].asString else fallback
    } catch (e: Throwable) {
        Log.e("cinemagharapp", "message response error", e)
        fallback
    }

    private fun signIn() {
        // The phone number is trimmed, and that trimmed value is what is sent and what
        // storeSession saves.
        val phone = findViewById<EditText>(R.id.loginPhoneNumber).text.toString().trim()
        val pin = findViewById<PinView>(R.id.loginPin).text.toString()
        if (phone.isEmpty()) {
            showErrorText(getString(R.string.login_phone_required))
            return
        }
        // The PIN must be exactly four characters, so "123" and "12345" are both rejected before
        // any request is made.
        if (pin.length != 4) {
            showErrorText(getString(R.string.pin_length_error))
            return
        }
        hideError()
        // Disabled while the request runs so a second tap cannot send it twice.
        findViewById<Button>(R.id.btnLogin).isClickable = false
        HelperClass.showProgressDialog(this, "Logging in....")
        disposable.add(
            apiService.signin(phone, pin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                    override fun onSuccess(response: JsonObject) {
                        findViewById<Button>(R.id.btnLogin).isClickable = true
                        HelperClass.hideProgressDialog()
                        // "data" is used only when it is a JSON object. A null, missing or
                        // primitive "data" leaves this null and sends the response to the failure
                        // branch.
                        val data = if (response.has("data") && response["data"].isJsonObject) response["data"].asJsonObject else null
                        // Success needs a true status and a non-null accessToken. A true status
                        // with no token still counts as a failed login.
                        if (statusOf(response) && data != null && data.has("accessToken") && !data["accessToken"].isJsonNull) {
                            storeSession(data, phone)
                            // The toast comes before onLoggedIn finishes the screen. It is built
                            // on the activity context.
                            Toast.makeText(this@LoginActivity, messageOf(response, "Logged In Successfully!!"), Toast.LENGTH_SHORT).show()
                            onLoggedIn()
                        } else {
                            showAlert(messageOf(response, "Login invalid...Try Again!!"))
                        }
                    }

                    override fun onError(e: Throwable) {
                        findViewById<Button>(R.id.btnLogin).isClickable = true
                        HelperClass.hideProgressDialog()
                        Log.e("cinemagharapp", "signin error: ", e)
                        showAlert(HelperClass.showError(e, this@LoginActivity))
                    }
                })
        )
    }

    /**
     * Writes the session under the keys the rest of the app reads, as CodeVerificationActivity
     * does after a verified registration: the token with its "Bearer " prefix, the login flag and
     * the user ids.
     */
    private fun storeSession(data: JsonObject, phone: String) {
        // The prefix is stored with the token, so an accessToken of "abc" is saved as "Bearer
        // abc", and other screens send the stored value as it is.
        val token = "Bearer " + data["accessToken"].asString
        PrefUtils.set(prefs, Const.ACCESS_TOKEN, token)
        PrefUtils.set(prefs, Const.IS_LOGGED_IN, true)
        // Each optional field is written only when the server returns it. When a field is absent,
        // whatever was stored earlier under that key stays as it is.
        if (data.has("id") && !data["id"].isJsonNull) {
            PrefUtils.set(prefs, Const.USER_ID, data["id"].asInt)
        }
        if (data.has(Const.USER_UNIQUE_ID) && !data[Const.USER_UNIQUE_ID].isJsonNull) {
            PrefUtils.set(prefs, Const.USER_UNIQUE_ID, data[Const.USER_UNIQUE_ID].asString)
        }
        if (data.has("name") && !data["name"].isJsonNull) {
            PrefUtils.set(prefs, Const.fullname, data["name"].asString)
        }
        // The number saved is the one the user typed, not a value from the server.
        PrefUtils.set(prefs, Const.USER_PHONE_NUMBER, phone)
        sendDeviceToken(token)
    }

    /**
     * Sends the push token with the new access token. Without Firebase (no default app, no token)
     * nothing is sent. The call is not added to [disposable]: this screen finishes right after
     * sign in, and saveDeviceToken's callbacks only log.
     */
    private fun sendDeviceToken(accessToken: String) {
        // The token arrives later through a callback, so this returns before anything is sent. An
        // empty token means Firebase could not give one, and nothing is sent.
        fetchFirebaseToken { firebaseToken ->
            if (firebaseToken.isNotEmpty()) {
                saveDeviceToken(apiService, accessToken, firebaseToken)
            }
        }
    }

    /**
     * Hands the push token to [onToken], or an empty string when it cannot be had.
     */
    private fun fetchFirebaseToken(onToken: (String) -> Unit) {
        // The outer catch covers getInstance or instanceId throwing, for example when no Firebase
        // app is set up. In that case onToken runs at once, with "".
        try {
            FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
                val firebaseToken = try {
                    // A failed task, or a task with no result, gives "". The inner catch covers
                    // result throwing, so onToken is still called exactly once.
                    if (task.isSuccessful) task.result?.token ?: "" else ""
                } catch (e: Throwable) {
                    Log.e("cinemagharapp", "firebase token error", e)
                    ""
                }
                onToken(firebaseToken)
            }
        } catch (e: Throwable) {
            Log.e("cinemagharapp", "firebase token error", e)
            onToken("")
        }
    }

    private fun onLoggedIn() {
        // MyAccountActivity is started before finish, so it ends up on top of the screen that
        // opened this one. Every other caller just gets the result.
        if (previousActivity == "myAccount") {
            startActivity(Intent(this, MyAccountActivity::class.java))
        }
        setResult(RESULT_OK)
        finish()
    }

    private fun register() {
        val fullName = findViewById<EditText>(R.id.registerFullName).text.toString().trim()
        val email = findViewById<EditText>(R.id.registerEmail).text.toString().trim()
        val phone = findViewById<EditText>(R.id.registerPhoneNumber).text.toString().trim()
        // The checks run in order (name, then email, then phone) and stop at the first failure, so
        // only one error is shown at a time.
        if (fullName.isEmpty()) {
            showErrorText(getString(R.string.login_name_required))
            return
        }
        // An empty email also fails this pattern, so the email cannot be left blank.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showErrorText(getString(R.string.login_email_invalid))
            return
        }
        if (phone.isEmpty()) {
            showErrorText(getString(R.string.login_phone_required))
            return
        }
        hideError()
        findViewById<Button>(R.id.btnRegister).isClickable = false
        // The progress dialog is shown before the push token is fetched, so it also covers the
        // wait for Firebase.
        HelperClass.showProgressDialog(this, "Registering....")
        // The push token goes with the registration, sent "from" android as saveDeviceToken does.
        fetchFirebaseToken { firebaseToken ->
            if (isFinishing || isDestroyed) return@fetchFirebaseToken
            // Adding to a CompositeDisposable that is already disposed disposes the new call
            // immediately. The isFinishing check above stops the request from starting in the
            // first place.
            disposable.add(
                apiService.register(fullName, email, phone, "android", firebaseToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                        override fun onSuccess(response: JsonObject) {
                            findViewById<Button>(R.id.btnRegister).isClickable = true
                            HelperClass.hideProgressDialog()
                            if (statusOf(response)) {
                                Toast.makeText(this@LoginActivity, messageOf(response, "Code Sent"), Toast.LENGTH_SHORT).show()
                                // The code screen stores the session itself once the code is
                                // verified. This screen stays below it so back returns here.
                                val intent = Intent(this@LoginActivity, CodeVerificationActivity::class.java)
                                // CodeVerificationActivity reads the number under "phone".
                                intent.putExtra("phone", phone)
                                startActivity(intent)
                            } else {
                                showAlert(messageOf(response, "Registration failed...Try Again!!"))
                            }
                        }

                        override fun onError(e: Throwable) {
                            findViewById<Button>(R.id.btnRegister).isClickable = true
                            HelperClass.hideProgressDialog()
                            Log.e("cinemagharapp", "register error: ", e)
                            showAlert(HelperClass.showError(e, this@LoginActivity))
                        }
                    })
            )
        }
    }

    private fun forgotPin() {
        val phone = findViewById<EditText>(R.id.forgotPhoneNumber).text.toString().trim()
        if (phone.isEmpty()) {
            showErrorText(getString(R.string.login_phone_required))
            return
        }
        hideError()
        // The button is made unclickable while the request runs, so a second tap cannot send it
        // twice, just as sign in does.
        findViewById<Button>(R.id.btnSendPin).isClickable = false
        HelperClass.showProgressDialog(this, "Please Wait....")
        disposable.add(
            apiService.forgotPassword(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                    override fun onSuccess(response: JsonObject) {
                        findViewById<Button>(R.id.btnSendPin).isClickable = true
                        HelperClass.hideProgressDialog()
                        if (statusOf(response)) {
                            Toast.makeText(this@LoginActivity, messageOf(response, "PIN Sent"), Toast.LENGTH_LONG).show()
                            // Back to sign in with the number already filled in.
                            findViewById<EditText>(R.id.loginPhoneNumber).setText(phone)
                            // showSection also hides any error that was left from the forgot PIN
                            // form.
                            showSection(SECTION_SIGN_IN)
                        } else {
                            showAlert(messageOf(response, "Try Again!!"))
                        }
                    }

                    override fun onError(e: Throwable) {
                        findViewById<Button>(R.id.btnSendPin).isClickable = true
                        HelperClass.hideProgressDialog()
                        Log.e("cinemagharapp", "forgotPassword error: ", e)
                        // The text comes from HelperClass.showError, which turns the exception
                        // into a message for the user.
                        showAlert(HelperClass.showError(e, this@LoginActivity))
                    }
                })
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)

        // Throws if getClient returns null.
        apiService = ApiClient.getClient(this)!!.create(ApiService::class.java)
        prefs = PrefUtils.customPrefs(this, Const.preferenceName)

        previousActivity = intent.getStringExtra("activity")

        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            onBackPressed()
        }
        findViewById<Button>(R.id.btnLogin).setOnClickListener { signIn() }
        findViewById<Button>(R.id.btnRegister).setOnClickListener { register() }
        findViewById<Button>(R.id.btnSendPin).setOnClickListener { forgotPin() }
        findViewById<TextView>(R.id.gotoRegister).setOnClickListener { showSection(SECTION_REGISTER) }
        findViewById<TextView>(R.id.forgotPin).setOnClickListener {
            // The number already typed for sign in is copied over, so the user does not have to
            // type it again.
            findViewById<EditText>(R.id.forgotPhoneNumber)
                .setText(findViewById<EditText>(R.id.loginPhoneNumber).text.toString())
            showSection(SECTION_FORGOT_PIN)
        }
        findViewById<TextView>(R.id.gotoLoginFromRegister).setOnClickListener { showSection(SECTION_SIGN_IN) }
        findViewById<TextView>(R.id.gotoLoginFromForgot).setOnClickListener { showSection(SECTION_SIGN_IN) }

        // After recreation, the section saved in onSaveInstanceState is restored. On a first
        // start, or when nothing was saved, sign in is shown.
        showSection(savedInstanceState?.getInt(SECTION, SECTION_SIGN_IN) ?: SECTION_SIGN_IN)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under SECTION so that onCreate can reopen the same section.
        outState.putInt(SECTION, currentSection)
    }

    override fun onBackPressed() {
        // Register and forgot PIN step back to sign in; from sign in the screen closes with
        // RESULT_CANCELED.
        if (currentSection != SECTION_SIGN_IN) {
            showSection(SECTION_SIGN_IN)
            return
        }
        super.onBackPressed()
        // The back animation is set after super, so it applies only when the screen is really
        // closing.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending requests are dropped so their callbacks do not touch views after destroy.
        disposable.dispose()
    }

    /**
     * The section values are stored as plain ints in the saved state; SECTION is the key they are
     * stored under.
     */
    companion object {
        private const val SECTION = "section"
        private const val SECTION_SIGN_IN = 0
        private const val SECTION_REGISTER = 1
        private const val SECTION_FORGOT_PIN = 2
    }
}
