/*
 * Runs the account screens under Robolectric against the Harness backend. Each test starts an
 * activity, types into its fields by id and clicks, then checks the next started intent, the
 * shared preferences, the message dialog or toast, and the backend's own profile endpoint. Before
 * each test, FIRST_TIME_LOADED is set and Harness.online is called. Registration and PIN tests
 * read their codes from the backend's last SMS for the phone. Fresh random numbers keep new
 * registrations apart from earlier ones. A session is judged from both sides: what the app saved
 * and whether its token still opens the profile.
 */
package com.cyvedex.YoutubeVideoPlayerProject

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.cyvedex.YoutubeVideoPlayerProject.Harness.call
import com.cyvedex.YoutubeVideoPlayerProject.Harness.prefs
import com.cyvedex.YoutubeVideoPlayerProject.Harness.shown
import com.cyvedex.YoutubeVideoPlayerProject.Harness.user
import com.cyvedex.YoutubeVideoPlayerProject.activities.ChangePinActivity
import com.cyvedex.YoutubeVideoPlayerProject.activities.MyAccountActivity
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.google.gson.JsonParser
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/** Sign in, registration with its code, settings, PIN and profile, through the app's screens against the backend. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * The shared application context from Harness, used to build intents and read string resources
     * for expected messages.
     */
    private val context: Context = Harness.context

    @Before
    fun returningUserOnline() {
        // commit writes synchronously, so the flag is stored before any activity in the test
        // starts and reads it.
        prefs.edit().putBoolean(Const.FIRST_TIME_LOADED, true).commit()
        Harness.online()
    }

    /**
     * A "98" prefix plus nextInt(10_000_000, 99_999_999), whose upper bound is exclusive, gives
     * ten digits, for example 9812345678. The numbers are unseeded, so each run registers numbers
     * the backend has not seen.
     */
    private fun newPhone() = "98" + Random.nextInt(10_000_000, 99_999_999)

    /**
     * No request is made until responseCode or inputStream is read. Callers strip the stored
     * "Bearer " prefix first, because this adds it again.
     */
    private fun profile(token: String): HttpURLConnection =
        (URL(Harness.backend.baseUrl() + "profile").openConnection() as HttpURLConnection)
            .apply { setRequestProperty("Authorization", "Bearer $token") }

    /**
     * Takes the first run of four digits in the backend's last SMS for the phone. If there is no
     * SMS or no such run, the `!!` throws and the test fails.
     */
    private fun sms(phone: String) = Regex("\\d{4}").find(Harness.backend.lastSms(phone)!!)!!.value

    /**
     * T is reified, so start<SettingsActivity>() can build its own default intent. setup() takes
     * the activity through create, start, post-create, resume and visible.
     */
    private inline fun <reified T : Activity> start(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent ?: Intent(context, T::class.java)).setup().get()

    /**
     * The "activity" extra names the caller. The tests show that "myAccount" makes a successful
     * sign-in open MyAccountActivity, while "detail" only finishes.
     */
    private fun login(caller: String): LoginActivity =
        start(Intent(context, LoginActivity::class.java).putExtra("activity", caller))

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Only peeks, so the same intent is still there for opened or nextStartedActivity afterwards;
     * null when nothing was started.
     */
    private fun next(a: Activity): Intent? = shadowOf(a).peekNextStartedActivity()

    private fun opened(a: Activity, what: Class<*>): Intent {
        // Compares against the started intent's component class name, so it matches only explicit
        // intents for `what`. The wait allows for requests that finish after the click returns.
        Harness.waitFor(what.simpleName) { next(a)?.component?.className == what.name }
        // Pops the intent peeked at above, so the next call to opened or next sees whatever was
        // started after it.
        return shadowOf(a).nextStartedActivity
    }

    private fun alert(): String {
        // shown(R.id.msg) returns the showing dialog that holds that view; the text is read from
        // the same dialog.
        Harness.waitFor("the message dialog") { shown(R.id.msg) != null }
        return shown(R.id.msg)!!.findViewById<TextView>(R.id.msg).text.toString()
    }

    /**
     * Only the latest toast counts, so a newer toast with other text hides an earlier match.
     */
    private fun toast(text: String) = Harness.waitFor("the toast \"$text\"") { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Returns right after the click without waiting, so each caller waits for whichever outcome it
     * expects, finishing or the alert.
     */
    private fun signIn(phone: String, pin: String, caller: String = "settings"): LoginActivity {
        val a = login(caller)
        a.type(R.id.loginPhoneNumber, phone)
        a.type(R.id.loginPin, pin)
        a.click(R.id.btnLogin)
        return a
    }

    @Test
    fun newUserRegistersAndTheCodeFromTheLogSignsInAndOpensHome() {
        val a = login("myAccount")
        a.click(R.id.gotoRegister)
        val phone = newPhone()
        a.type(R.id.registerFullName, "Asha Rai")
        a.type(R.id.registerEmail, "asha@example.com")
        a.type(R.id.registerPhoneNumber, phone)
        a.click(R.id.btnRegister)
        // The intent the register click built is reused, so the phone extra reaches the code
        // screen; the next line checks it is shown.
        val code = start<CodeVerificationActivity>(opened(a, CodeVerificationActivity::class.java))
        assertEquals(phone, code.text(R.id.phoneNumber))
        code.type(R.id.pinView, sms(phone))
        code.click(R.id.verifyCode)
        // assertEquals on the whole flags value, so any flag other than FLAG_ACTIVITY_CLEAR_TOP
        // fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, opened(code, GoldActivity::class.java).flags)
        // The app stores the token with a "Bearer " prefix; profile() adds it back.
        val token = prefs.getString(Const.ACCESS_TOKEN, "")!!.removePrefix("Bearer ")
        val me = JsonParser.parseReader(profile(token).inputStream.reader()).asJsonObject["data"].asJsonObject
        assertTrue(prefs.getBoolean(Const.IS_LOGGED_IN, false))
        // The ids saved locally must be the ones the backend holds for this token, which ties the
        // session to the new account.
        assertEquals(me["id"].asInt, prefs.getInt(Const.USER_ID, 0))
        assertEquals(me["uniqueId"].asString, prefs.getString(Const.USER_UNIQUE_ID, null))
        assertEquals("Asha Rai", me["name"].asString)
    }

    @Test
    fun signInWithPhoneAndPinStoresTheSessionAndReturnsAsTheExtraSays() {
        val u = user(signedIn = false)
        val a = signIn(u.phone, u.pin, "myAccount")
        opened(a, MyAccountActivity::class.java)
        // The finished login with RESULT_OK is what a caller that started it for a result
        // receives.
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(prefs.getBoolean(Const.IS_LOGGED_IN, false))
        assertNotNull(prefs.getString(Const.USER_UNIQUE_ID, null))
        // A 200 from the profile endpoint proves the stored token is live on the backend.
        assertEquals(200, profile(prefs.getString(Const.ACCESS_TOKEN, "")!!.removePrefix("Bearer ")).responseCode)

        val b = signIn(u.phone, u.pin, "detail") // other callers are just returned to
        // The sign-in completes asynchronously, so the test waits for finishing before it checks
        // that nothing was started.
        Harness.waitFor("the sign in") { b.isFinishing }
        assertNull(next(b))
    }

    @Test
    fun forgotPinSendsANewPinThatSignsIn() {
        val u = user(signedIn = false)
        val a = login("settings")
        a.type(R.id.loginPhoneNumber, u.phone)
        a.click(R.id.forgotPin)
        // The forgot-PIN field is filled from the number already typed in the login field.
        assertEquals(u.phone, a.text(R.id.forgotPhoneNumber))
        a.click(R.id.btnSendPin)
        // After the new PIN is sent, the screen goes back to its sign-in section, where the SMS
        // PIN is typed.
        Harness.waitFor("the sign in section") { a.findViewById<View>(R.id.signInLayout).visibility == View.VISIBLE }
        val pin = sms(u.phone)
        a.type(R.id.loginPin, pin)
        a.click(R.id.btnLogin)
        Harness.waitFor("the sign in") { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }

    @Test
    fun loginEmptyFieldsWrongPinAndUnknownNumberShowTheirMessages() {
        val u = user(signedIn = false)
        val a = login("gold")
        // With both fields empty, the phone check fails first. The next two checks show the order:
        // phone, then PIN length, then the backend.
        a.click(R.id.btnLogin)
        assertEquals(context.getString(R.string.login_phone_required), a.text(R.id.errorText))
        a.type(R.id.loginPhoneNumber, u.phone)
        a.click(R.id.btnLogin)
        assertEquals(context.getString(R.string.pin_length_error), a.text(R.id.errorText))
        // Picks a PIN sure to differ from the real one: "1111" if it is "0000", otherwise "0000".
        a.type(R.id.loginPin, if (u.pin == "0000") "1111" else "0000")
        a.click(R.id.btnLogin)
        assertEquals("Invalid phone number or PIN.", alert())
        assertFalse(a.isFinishing)
        assertFalse(prefs.getBoolean(Const.IS_LOGGED_IN, false))

        // The register form is a section of the same LoginActivity, so errorText and the dialog
        // are the same views.
        a.click(R.id.gotoRegister)
        a.type(R.id.registerFullName, "Asha Rai")
        a.click(R.id.btnRegister)
        assertEquals(context.getString(R.string.login_email_invalid), a.text(R.id.errorText))
        a.type(R.id.registerEmail, "asha@example.com")
        a.type(R.id.registerPhoneNumber, u.phone)
        // The wrong-PIN dialog is still showing and is closed first; otherwise alert() could
        // return its old text.
        shown(R.id.msg)!!.dismiss()
        a.click(R.id.btnRegister)
        assertEquals("This phone number is already registered. Please sign in.", alert())
        // A rejected registration starts no code screen.
        assertNull(next(a))
    }

    @Test
    fun codeScreenWrongCodeResendAfterCountdownAndRecreateKeepTheNumber() {
        val phone = newPhone()
        // Registers through the backend API directly, so an SMS exists without going through the
        // login screen; the name is URL-encoded in the query.
        call("POST", "auth/register?fullName=Asha%20Rai&email=asha@example.com&phoneNumber=$phone", null)
        val first = sms(phone)
        val controller = Robolectric.buildActivity(CodeVerificationActivity::class.java,
            Intent(context, CodeVerificationActivity::class.java).putExtra("phone", phone)).setup()
        // recreate destroys the instance and builds a new one from its saved state; get() then
        // returns the new instance, which must still show the phone.
        controller.recreate()
        val code = controller.get()
        assertEquals(phone, code.text(R.id.phoneNumber))

        // Same trick as the login test: a code sure to differ from the one sent.
        code.type(R.id.pinView, if (first == "0000") "1111" else "0000")
        code.click(R.id.verifyCode)
        assertEquals("The registration code is not correct.", alert())
        shown(R.id.msg)!!.dismiss()

        code.click(R.id.resendCode) // nothing before the countdown ends
        // The last SMS is still the first code, which shows the early resend sent nothing.
        assertEquals(first, sms(phone))
        // Robolectric's frame clock adds some milliseconds to each of the 60 one-second ticks.
        ShadowLooper.idleMainLooper(62, TimeUnit.SECONDS)
        // After about 60 seconds the countdown view is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, code.findViewById<View>(R.id.countdown).visibility)
        code.click(R.id.resendCode)
        // After the countdown, resend works; the SMS read next holds the new code.
        toast("Code Resent")
        code.type(R.id.pinView, sms(phone))
        code.click(R.id.verifyCode)
        opened(code, GoldActivity::class.java)
        assertTrue(prefs.getBoolean(Const.IS_LOGGED_IN, false))
    }

    @Test
    fun settingsLogsOutThenSignsInForResult() {
        val u = user()
        val settings = start<SettingsActivity>()
        assertEquals(context.getString(R.string.settings_logout), settings.text(R.id.loginText))
        settings.click(R.id.logout)
        // Logging out reopens home with only CLEAR_TOP, and the next line checks that every
        // preference except FIRST_TIME_LOADED was removed.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, opened(settings, GoldActivity::class.java).flags)
        assertEquals(setOf(Const.FIRST_TIME_LOADED), prefs.all.keys)
        // The backend rejects the old token with 401, so logout also ended the session on the
        // server.
        assertEquals(401, profile(u.token).responseCode)

        val again = start<SettingsActivity>()
        assertEquals(context.getString(R.string.settings_login), again.text(R.id.loginText))
        assertEquals(View.GONE, again.findViewById<View>(R.id.changePin).visibility)
        // The same logout view now starts LoginActivity for a result, with request code 100,
        // instead of logging out.
        again.click(R.id.logout)
        val forResult = shadowOf(again).nextStartedActivityForResult
        assertEquals(100, forResult.requestCode)
        val a = start<LoginActivity>(forResult.intent)
        a.type(R.id.loginPhoneNumber, u.phone)
        a.type(R.id.loginPin, u.pin)
        a.click(R.id.btnLogin)
        Harness.waitFor("the sign in") { a.isFinishing }
        // Delivers the login's result back to the settings screen, which updates its label and
        // shows changePin without being restarted.
        shadowOf(again).receiveResult(forResult.intent, shadowOf(a).resultCode, shadowOf(a).resultIntent)
        assertEquals(context.getString(R.string.settings_logout), again.text(R.id.loginText))
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.changePin).visibility)
        again.click(R.id.changePin)
        assertEquals(ChangePinActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun settingsLanguageRestartsHomeInNepaliAndBackInEnglish() {
        // English comes second, so the loop also proves the switch back from Nepali.
        for ((language, row) in listOf("ne" to R.id.nepali, "en" to R.id.english)) {
            val settings = start<SettingsActivity>()
            settings.click(R.id.language)
            // The language choice is a dialog; its row view is clicked inside that dialog.
            shown(row)!!.findViewById<View>(row).performClick()
            assertTrue(settings.isFinishing)
            val home = start<GoldActivity>(opened(settings, GoldActivity::class.java))
            assertEquals(language, home.resources.configuration.locales[0].language)
            // Both the new home activity and the application context carry the locale, so strings
            // loaded through the app context change too.
            assertEquals(language, context.resources.configuration.locales[0].language)
            assertEquals(language, prefs.getString(Const.LANGUAGE_PREFERENCE, null))
        }
    }

    @Test
    fun settingsContactLinksCallAndPushSwitch() {
        val settings = start<SettingsActivity>()
        // Clicks the view and pops the intent it started; used for each link below.
        fun opens(id: Int) = settings.click(id).let { shadowOf(settings).nextStartedActivity }
        assertEquals("https://site.example/privacy-policy", opens(R.id.privacyPolicy).dataString)
        assertEquals("https://site.example/about-us", opens(R.id.about).dataString)
        assertEquals("https://site.example/", opens(R.id.web).dataString)
        assertEquals(Intent.ACTION_VIEW, opens(R.id.fb).action)
        assertEquals(Intent.ACTION_VIEW, opens(R.id.insta).action)
        val call = opens(R.id.call)
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals("tel", call.data!!.scheme)

        settings.click(R.id.contactUs)
        val contact = shown(R.id.report)!!
        contact.findViewById<View>(R.id.feedback).performClick()
        val mail = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertTrue(mail.dataString!!.startsWith("mailto:hello@mail.example"))
        // Choosing feedback both starts the mail intent and closes the contact dialog.
        assertFalse(contact.isShowing)

        val push = settings.findViewById<SwitchCompat>(R.id.notificationSwitch)
        val before = push.isChecked
        push.performClick()
        // The saved value's default is the old state, so if nothing was written, getBoolean
        // returns `before` and the assertion fails.
        assertEquals(!before, prefs.getBoolean(Const.PUSH_NOTIFICATION_TOGGLE, before))
        val reopened = start<SettingsActivity>() // shows the choice saved
        assertEquals(!before, reopened.findViewById<SwitchCompat>(R.id.notificationSwitch).isChecked)
    }

    @Test
    fun changePinThenOnlyTheNewPinSignsIn() {
        val u = user()
        val pin = start<ChangePinActivity>(Intent(context, ChangePinActivity::class.java).putExtra("activity", "settings"))
        // The phone number arrives asynchronously from the profile, so the test waits for it
        // before typing.
        Harness.waitFor("the phone number") { pin.text(R.id.phoneNumber) == u.phone }
        // Chooses a new PIN that is sure to differ from the current one.
        val newPin = if (u.pin == "2468") "1357" else "2468"
        pin.type(R.id.oldPinNumber, u.pin)
        pin.type(R.id.newPinNumber, newPin)
        pin.type(R.id.confirmNewPinNumber, newPin)
        pin.click(R.id.btnChangeCode)
        toast("Successfully changed password")
        // A successful change finishes the screen.
        assertTrue(pin.isFinishing)

        val old = signIn(u.phone, u.pin)
        assertEquals("Invalid phone number or PIN.", alert())
        assertFalse(old.isFinishing)
        val fresh = signIn(u.phone, newPin)
        Harness.waitFor("the sign in") { fresh.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(fresh).resultCode)
    }

    @Test
    fun changePinWrongOldPinMismatchAndShortPinShowTheirMessages() {
        val u = user()
        val pin = start<ChangePinActivity>(Intent(context, ChangePinActivity::class.java).putExtra("activity", "settings"))
        pin.type(R.id.oldPinNumber, u.pin)
        pin.type(R.id.newPinNumber, "1234")
        pin.type(R.id.confirmNewPinNumber, "4321")
        pin.click(R.id.btnChangeCode)
        assertEquals(context.getString(R.string.pin_confirmation_no_match), pin.text(R.id.errorText))
        // "1234" against "432" also differs, yet the length message is shown, so length is checked
        // before the two PINs are compared.
        pin.type(R.id.confirmNewPinNumber, "432")
        pin.click(R.id.btnChangeCode)
        assertEquals(context.getString(R.string.pin_length_message), pin.text(R.id.errorText))
        // With matching new PINs and a wrong current PIN, only the backend can reject it, which it
        // does with a toast.
        pin.type(R.id.oldPinNumber, if (u.pin == "0000") "1111" else "0000")
        pin.type(R.id.confirmNewPinNumber, "1234")
        pin.click(R.id.btnChangeCode)
        toast("The current PIN is not correct.")
        // After the failure, the button shows its change_pin label again.
        assertEquals(context.getString(R.string.change_pin), pin.text(R.id.btnChangeCode))
        assertFalse(pin.isFinishing)
        // The failed change left the stored PIN unchanged.
        val still = signIn(u.phone, u.pin) // the old PIN still signs in
        Harness.waitFor("the sign in") { still.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(still).resultCode)
    }

    @Test
    fun myAccountShowsTheProfileRenamesAndChangesThePhoto() {
        val u = user()
        val account = start<MyAccountActivity>()
        Harness.waitFor("the profile") { account.text(R.id.textViewUser) == "Asha Rai" }
        // The shown ID is the phone number with a "CinemagharID: " prefix.
        assertEquals("CinemagharID: ${u.phone}", account.text(R.id.textViewCinemagharID))
        assertEquals("0", account.text(R.id.textViewTotalCinecoin))

        account.click(R.id.edit_username)
        val rename = shown(R.id.save)!!
        rename.findViewById<EditText>(R.id.nameTxet).setText("Asha")
        rename.findViewById<EditText>(R.id.surname).setText("Gurung")
        rename.findViewById<View>(R.id.save).performClick()
        // The rename dialog joins the first name and surname with one space.
        Harness.waitFor("the new name") { account.text(R.id.textViewUser) == "Asha Gurung" }
        val reopened = start<MyAccountActivity>()
        // A fresh instance shows the new name, so the rename reached the backend and was not just
        // set on the view.
        Harness.waitFor("the profile again") { reopened.text(R.id.textViewUser) == "Asha Gurung" }

        // With the permission already granted, the click goes straight to the picker for a result.
        shadowOf(account.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        account.click(R.id.userProfileImageView)
        val pick = shadowOf(account).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val photo = File.createTempFile("photo", ".png")
        // Writes a 40x30 PNG to a temp file, to serve as the picked image.
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        toast("Profile Image Updated Successfully.")
        val me = JsonParser.parseReader(profile(u.token).inputStream.reader()).asJsonObject["data"].asJsonObject
        assertFalse(me["image"].isJsonNull)
        // The upload also sets the name, and it must equal the name after the rename.
        assertEquals("Asha Gurung", me["name"].asString) // the upload sent the name the screen shows
    }

    @Test
    fun myAccountLeftBeforeItsProfileComesBackRunsNothingOfTheAnswer() {
        // A logged-in state with a token the backend does not know; the last test shows that this
        // makes the screen sign out.
        prefs.edit().putString(Const.ACCESS_TOKEN, "Bearer no-such-token").putBoolean(Const.IS_LOGGED_IN, true).commit()
        val io = TestScheduler() // holds the profile request until the screen is gone
        // Schedulers.io() now returns the test scheduler, so nothing runs until triggerActions.
        RxJavaPlugins.setIoSchedulerHandler { io }
        try {
            val controller = Robolectric.buildActivity(MyAccountActivity::class.java).setup()
            controller.pause().stop().destroy()
            // Runs the held profile request only after destroy. Idling the main looper then
            // delivers any result the screen still listens for.
            io.triggerActions()
            ShadowLooper.idleMainLooper()
            assertNull(next(controller.get()))
            // Neither the sign-in screen nor the logout followed, so the answer to a destroyed
            // screen was dropped.
            assertTrue(prefs.getBoolean(Const.IS_LOGGED_IN, false))
        } finally {
            // Resetting in finally puts the real io scheduler back for later tests, even when an
            // assertion fails.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun myAccountWithADeadSessionSignsOutAndAsksToSignIn() {
        prefs.edit().putString(Const.ACCESS_TOKEN, "Bearer no-such-token").putBoolean(Const.IS_LOGGED_IN, true).commit()
        val account = start<MyAccountActivity>()
        // With no delay held, the same dead token leads straight to sign-in, with "myAccount" as
        // the caller to return to.
        val login = opened(account, LoginActivity::class.java)
        assertEquals("myAccount", login.getStringExtra("activity"))
        assertTrue(account.isFinishing)
        assertEquals(setOf(Const.FIRST_TIME_LOADED), prefs.all.keys)
    }
}
