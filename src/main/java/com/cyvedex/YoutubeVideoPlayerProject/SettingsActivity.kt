/*
 * Builds the settings screen. onCreate opens the preference store, wires the rows and icons
 * through setOnClick, and uses the stored logged-in flag to set the login row's label and show or
 * hide the change-PIN row. Rows open outside links, the dialer or a mail composer, two dialogs
 * (contact options and language choice), or child activities whose results come back through
 * onActivityResult. Logging out runs an RxJava Single from the API service, held in a
 * CompositeDisposable that onDestroy clears. A language change and a successful logout both
 * relaunch GoldActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.cyvedex.YoutubeVideoPlayerProject.activities.ChangePinActivity
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.DialogsUtils
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils
import com.google.gson.JsonObject
import com.yariksoffice.lingver.Lingver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.util.Locale

class SettingsActivity : AppCompatActivity() {
    /**
     * Request codes for startActivityForResult. onActivityResult tells the login screen's result
     * (100) from the change-PIN screen's (10) by these values, so they must stay distinct.
     */
    companion object {
        private const val LOGIN_REQUEST_CODE = 100
        private const val CHANGE_CODE_REQUEST_CODE = 10
    }

    /**
     * Preference store read by the click handlers, the dialogs and onActivityResult. It is
     * lateinit, so it must be assigned in onCreate before setOnClick runs, or the first read
     * throws UninitializedPropertyAccessException.
     */
    lateinit var prefs: SharedPreferences

    /**
     * Holds the logout request's subscription so that onDestroy can dispose it.
     */
    private val disposable = CompositeDisposable()

    /**
     * Shows a dialog with three contact choices; each choice closes the dialog with cancel() after
     * handling its click.
     */
    private fun handleContactUs() {
        val dialog: AlertDialog = AlertDialog.Builder(
            this, R.style.ThemeOverlay_AppCompat_Dialog
        ).create()
        val dialogView: View = layoutInflater.inflate(R.layout.contact_us_dialog, null)

        dialogView.findViewById<LinearLayout>(R.id.report)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // ACTION_SENDTO with a mailto URI targets mail apps. Subject and body pass
                    // through Uri.encode so spaces and newlines survive inside the query string.
                    val emailIntent = Intent(
                        Intent.ACTION_SENDTO,
                        Uri.parse("mailto:report@mail.example?subject=" + Uri.encode("Report") + "&body=" + Uri.encode("Dear Example Team, After downloading your app, I would like to report the following: \n\n"))
                    )
                    this@SettingsActivity.startActivity(emailIntent)
                    dialog.cancel()
                }
            })


        dialogView.findViewById<LinearLayout>(R.id.feedback)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val emailIntent = Intent(
                        Intent.ACTION_SENDTO,
                        Uri.parse("mailto:hello@mail.example?subject=" + Uri.encode("Feedback") + "&body=" + Uri.encode("Dear Example Team, After downloading your app, I would like to" +
                                " provide the following feedback:\n\n"))
                    )
                    this@SettingsActivity.startActivity(emailIntent)
                    dialog.cancel()
                }
            })

        dialogView.findViewById<LinearLayout>(R.id.whatsapp)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The link opens only when HelperClass.isAppInstalled reports the package; the
                    // dialog is cancelled either way.
                    if (HelperClass.isAppInstalled("com.whatsapp", "Whatsapp", this@SettingsActivity)) {
                        val url = "https://api.whatsapp.com/send?phone=15550100000"
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        this@SettingsActivity.startActivity(intent)
                    }
                    dialog.cancel()
                }
            })
        dialog.setView(dialogView)
        // If the window or its attributes are null, the safe calls skip setting the animation
        // style.
        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimation
        dialog.setCancelable(true)
        dialog.show()
        // Runs after show() and passes 0.8f as the size factor to DialogsUtils.
        DialogsUtils.manageLoadingDisplaySize(this, dialog, 0.8f)
    }


    /**
     * Offers two languages. Each choice stores its code under LANGUAGE_PREFERENCE, applies it
     * through Lingver, closes the dialog, shows a toast and relaunches GoldActivity so screens are
     * built again in the new locale.
     */
    private fun handleLanguageSelect() {
        val dialog: AlertDialog = AlertDialog.Builder(
            this, R.style.ThemeOverlay_AppCompat_Dialog
        ).create()

        val dialogView: View = layoutInflater.inflate(R.layout.change_language_dialog, null)

        dialogView.findViewById<LinearLayout>(R.id.english)
            .setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View) {
                    PrefUtils.set(prefs, Const.LANGUAGE_PREFERENCE, "en")

                    Lingver.getInstance().setLocale(this@SettingsActivity, Locale("en"))
                    dialog.cancel()

                    Toast.makeText(
                        this@SettingsActivity,
                        "Changed Language To English",
                        Toast.LENGTH_SHORT
                    ).show()
                    // CLEAR_TOP finishes any activities above an existing GoldActivity, and in the
                    // standard launch mode it recreates that instance too, so it inflates again
                    // under the new locale. finish() only marks this screen to close, so the
                    // launch on the next line still goes ahead.
                    val intent = Intent(this@SettingsActivity, GoldActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    finish()
                    startActivity(intent)
                }
            })

        dialogView.findViewById<LinearLayout>(R.id.nepali)
            .setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    PrefUtils.set(prefs, Const.LANGUAGE_PREFERENCE, "ne")
                    // Same steps as the English branch, using the code "ne" and a fixed escaped
                    // toast text.
                    Lingver.getInstance().setLocale(this@SettingsActivity, Locale("ne"))
                    dialog.cancel()
                    Toast.makeText(
                        this@SettingsActivity,
                        "\u092d\u093e\u0937\u093e \u0928\u0947\u092a\u093e\u0932\u0940\u092e\u093e \u092a\u0930\u093f\u0935\u0930\u094d\u0924\u0928 \u0917\u0930\u093f\u090f\u0915\u094b \u091b\u0964",
                        Toast.LENGTH_SHORT
                    ).show()
                    val intent = Intent(this@SettingsActivity, GoldActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    finish()
                    startActivity(intent)
                }
            })
        dialog.setView(dialogView)
        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimation
        dialog.setCancelable(true)
        dialog.show()
        DialogsUtils.manageLoadingDisplaySize(this, dialog, 0.8f)
    }

    /**
     * Shows a progress dialog, then sends the stored access token to the logout call. Network work
     * runs on the io scheduler and the callbacks run on the main thread, where the dialog is
     * hidden before either outcome is handled.
     */
    private fun logout() {
        HelperClass.showProgressDialog(this, "Logging out...")
        val loginService: ApiService
        // The !! asserts that ApiClient returned a client; a null there throws before any request
        // is made.
        val retrofit = ApiClient.getClient(this)!!
        loginService = retrofit.create(ApiService::class.java)
        disposable.add(
            loginService.logout(PrefUtils.get<String>(prefs, Const.ACCESS_TOKEN, null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                    override fun onSuccess(response: JsonObject) {
                        HelperClass.hideProgressDialog()
                        // Only a true "status" in the reply logs out locally. Any other value
                        // leaves the preferences untouched and asks the user to try again.
                        if (response["status"].asBoolean) {
                            // clear() wipes every key in this store, the login flag and token
                            // included, so FIRST_TIME_LOADED is written back right after.
                            prefs.edit().clear().apply()
                            PrefUtils[prefs, Const.FIRST_TIME_LOADED] = true
                            // Returns to GoldActivity and clears the activities stacked above it;
                            // this screen is among them when GoldActivity lies below it in the
                            // task.
                            val intent = Intent(applicationContext, GoldActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            startActivity(intent)
                            Toast.makeText(
                                applicationContext,
                                "Logged Out Successfully!!",
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            Toast.makeText(applicationContext, "Try Again!!", Toast.LENGTH_LONG)
                                .show()
                        }

                    }

                    // Errors from the Single land here. The callback handed to showErrorMessage
                    // recreates this activity.
                    override fun onError(e: Throwable) {
                        HelperClass.hideProgressDialog()
                        HelperClass.showErrorMessage(e, this@SettingsActivity) {
                            recreate()
                        }
                    }
                })
        )
    }


    /**
     * Attaches the click handlers. It also reads prefs for the switch's starting state, which is
     * why onCreate calls it only after prefs is assigned.
     */
    private fun setOnClick() {
        val logoutLayout = findViewById<RelativeLayout>(R.id.logout)
        logoutLayout.setOnClickListener {
            // The true == comparison counts only a stored true as logged in; anything else takes
            // the login path.
            if (true == PrefUtils.get(prefs, Const.IS_LOGGED_IN, false)) {
                logout()
            } else {
                // The same row opens LoginActivity when nobody is logged in, and its result
                // arrives in onActivityResult under LOGIN_REQUEST_CODE.
                val intent = Intent(applicationContext, LoginActivity::class.java)
                intent.putExtra("activity", "settings")
                startActivityForResult(intent, LOGIN_REQUEST_CODE)
            }
        }

        val privacyPolicyLink = findViewById<RelativeLayout>(R.id.privacyPolicy)
        privacyPolicyLink.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://site.example/privacy-policy")
                )
            )
        }

        val aboutPage = findViewById<RelativeLayout>(R.id.about)
        aboutPage.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://site.example/about-us")
                )
            )
        }

        val fb = findViewById<ImageView>(R.id.fb)
        fb.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/examplepage/")
                )
            )
        }

        val insta = findViewById<ImageView>(R.id.insta)
        insta.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.instagram.com/examplepage/")
                )
            )
        }

        val web = findViewById<ImageView>(R.id.web)
        web.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://site.example/")
                )
            )
        }

        val call = findViewById<ImageView>(R.id.call)
        call.setOnClickListener {
            // Uri.fromParts builds a tel: URI. ACTION_DIAL only fills in the dialer, so no call
            // permission is needed.
            val callIntent: Intent =
                Uri.fromParts("tel", "15550100000", null).let { number ->
                    Intent(Intent.ACTION_DIAL, number)
                }
            startActivity(callIntent)
        }

        // This row is visible only while logged in (see onCreate and onActivityResult); its result
        // comes back under CHANGE_CODE_REQUEST_CODE.
        val changePin = findViewById<RelativeLayout>(R.id.changePin)
        changePin.setOnClickListener {
            val intent = Intent(applicationContext, ChangePinActivity::class.java)
            intent.putExtra("activity", "settings")
            startActivityForResult(intent, CHANGE_CODE_REQUEST_CODE)
        }

        val contactUs = findViewById<RelativeLayout>(R.id.contactUs)
        contactUs.setOnClickListener {
            handleContactUs()
        }

        val notificationSwitch = findViewById<SwitchCompat>(R.id.notificationSwitch)
        // Shows the stored choice; on until the user turns it off, as the layout has it.
        notificationSwitch.isChecked = true == PrefUtils.get(prefs, Const.PUSH_NOTIFICATION_TOGGLE, true)
        // The click listener fires after the switch has toggled, so isChecked already holds the
        // new state that gets stored.
        notificationSwitch.setOnClickListener {
            PrefUtils.set(prefs, Const.PUSH_NOTIFICATION_TOGGLE, notificationSwitch.isChecked)
        }

        val changeLanguage = findViewById<RelativeLayout>(R.id.language)
        changeLanguage.setOnClickListener {
            handleLanguageSelect()
        }
    }

    /**
     * A cancelled PIN change recreates the screen. A successful login repeats onCreate's label and
     * visibility update, because IS_LOGGED_IN changed while this activity stayed alive. Any other
     * result code leaves the screen as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CHANGE_CODE_REQUEST_CODE) {
            if (resultCode == RESULT_CANCELED) {
                recreate()
            }
        } else if (requestCode == LOGIN_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (true == PrefUtils.get(prefs, Const.IS_LOGGED_IN, false)) {
                    findViewById<TextView>(R.id.loginText).text =
                        resources.getString(R.string.settings_logout)
                    findViewById<RelativeLayout>(R.id.changePin).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.loginText).text =
                        resources.getString(R.string.settings_login)
                    findViewById<RelativeLayout>(R.id.changePin).visibility = View.GONE
                }
            }

        }
    }

    /**
     * The back transition is set after super so it replaces the default animation of the finish
     * that super triggers.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }

    /**
     * Order matters here: the layout must be set before findViewById, and prefs must be set before
     * setOnClick and the login-state check, which both read it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        prefs = PrefUtils.customPrefs(this, Const.preferenceName)

        // An empty title keeps the toolbar from showing a label.
        supportActionBar?.title = ""

        // Uses the AppCompat back arrow, tinted white, as the up indicator; if the drawable is
        // null, the theme's default indicator is used.
        val drawable: Drawable? = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material)
        drawable?.setTint(ContextCompat.getColor(this, R.color.white))
        supportActionBar?.setHomeAsUpIndicator(drawable)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setOnClick()

        // Logged in shows the logout label and the change-PIN row; otherwise the row shows the
        // login label and the change-PIN row is removed from the layout with GONE.
        if (true == PrefUtils.get(prefs, Const.IS_LOGGED_IN, false)) {
            findViewById<TextView>(R.id.loginText).text =
                resources.getString(R.string.settings_logout)
            findViewById<RelativeLayout>(R.id.changePin).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.loginText).text =
                resources.getString(R.string.settings_login)
            findViewById<RelativeLayout>(R.id.changePin).visibility = View.GONE
        }


        // An optional "token" string extra is shown as a short toast; without it nothing happens.
        val token: String? = intent.getStringExtra("token")
        if (token != null) Toast.makeText(this, token, Toast.LENGTH_SHORT).show()

    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes the pending logout subscription, so onSuccess and onError cannot run
        // after the activity is gone.
        disposable.clear()
    }

    /**
     * The toolbar's up arrow arrives as android.R.id.home and closes the screen with the back
     * animation; super still supplies the return value.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
        }
        return super.onOptionsItemSelected(item)
    }

}
