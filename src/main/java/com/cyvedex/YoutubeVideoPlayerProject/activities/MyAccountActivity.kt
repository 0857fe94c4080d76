/*
 * Shows the signed-in user's account screen: it loads the profile with a stored access token,
 * fills the name, ID, wallet balance and picture, and lets the user change the name or the
 * picture. Each request runs on the IO scheduler, delivers on the main thread and is held in one
 * CompositeDisposable that is cleared in onDestroy. `name` is shared state: the profile load, a
 * successful rename and saved instance state all set it, and the picture upload sends it with the
 * image. The picture path goes through a storage-permission check, the system picker,
 * onActivityResult, JPEG encoding and then a multipart upload. The profile is fetched in onCreate
 * and again on each later resume, so changes made on other screens show up here.
 */
package com.cyvedex.YoutubeVideoPlayerProject.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cyvedex.YoutubeVideoPlayerProject.LoginActivity
import com.cyvedex.YoutubeVideoPlayerProject.NotificationListActivity
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.models.ProfileResponse
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.DialogsUtils
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_my_account.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class MyAccountActivity : AppCompatActivity() {
    /**
     * Built in onCreate from ApiClient and used by all three requests, so no request may start
     * before onCreate has set it.
     */
    lateinit var apiService: ApiService

    /**
     * Request codes tell apart the results that arrive in onRequestPermissionsResult and
     * onActivityResult; NAME is the Bundle key for `name`.
     */
    companion object {
        // Image pick code
        private const val IMAGE_PICK_CODE = 1000
        /**
         * Key used by both onSaveInstanceState and the two restore paths, so the three must keep
         * the same string.
         */
        private const val NAME = "name"

        //Permission code
        private const val PERMISSION_CODE = 1001

        // Load cinecoin request code
        private const val LOAD_CINE_COIN_CODE = 10
    }

    /**
     * Custom preference file opened in onCreate; it holds the access token read by every request
     * and receives the phone number and wallet balance from the profile load.
     */
    lateinit var prefs:SharedPreferences
    /**
     * Owns every subscription this screen starts, including each rename dialog's nested container,
     * so clearing it in onDestroy ends them all.
     */
    private val disposable  = CompositeDisposable()
    /**
     * Replaced by a new dialog on each showProfileLoadingAlert call; the profile callbacks dismiss
     * whichever dialog is stored at that moment.
     */
    private lateinit var profileLoadingDialog: AlertDialog
    /**
     * Set by showProfileUpdatingAlert, which must run before updateProfileImage or
     * updateProfileUsername, because their callbacks dismiss it without checking.
     */
    private lateinit var profileUpdatingDialog: AlertDialog

    /**
     * True only between onCreate and the first onResume, so the profile started in onCreate is not
     * fetched a second time by that resume.
     */
    private var isJustCreated = false
    /**
     * Display name last known to this screen; empty until the profile arrives or saved state
     * restores it.
     */
    private var name =""

    /**
     * Wires the two edit actions; it uses the synthetic views, so it must run after
     * setContentView, as onCreate does.
     */
    private fun editProfile(){
        userProfileImageView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // With the permission granted the picker opens at once; otherwise
                // onRequestPermissionsResult opens it after the user agrees.
                if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                    //permission was not enabled
                    Toast.makeText(applicationContext, "Please provide read files permission to choose image", Toast.LENGTH_LONG).show()
                    val permission = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

                    //show pop up to request permission
                    requestPermissions(permission, PERMISSION_CODE)
                }
                else{
                    pickImageFromGallery()
                }
            }
        })

        // Each tap builds a new rename dialog with its own views and field checks, so no state
        // carries over from an earlier dialog.
        edit_username.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val changeUsernameDialog = AlertDialog.Builder(this@MyAccountActivity, R.style.ThemeOverlay_AppCompat_Dialog).create()
                val changeUsernameDialogView = layoutInflater.inflate(R.layout.change_username, null)

                val firstNameEditText = changeUsernameDialogView.findViewById<TextInputEditText>(R.id.nameTxet)
                val lastNameEditText = changeUsernameDialogView.findViewById<TextInputEditText>(R.id.surname)
                val firstNameInputLayout = changeUsernameDialogView.findViewById<TextInputLayout>(R.id.nameTxetwrapper)
                val lastNameInputLayout = changeUsernameDialogView.findViewById<TextInputLayout>(R.id.surnamewrapper)
                val saveButton = changeUsernameDialogView.findViewById<Button>(R.id.save)
                // The dialog's field checks end when it closes, or with the screen.
                val dialogDisposable = CompositeDisposable()
                disposable.add(dialogDisposable)
                // CompositeDisposable.remove also disposes what it removes, so dismissing the
                // dialog stops both text watchers.
                changeUsernameDialog.setOnDismissListener { disposable.remove(dialogDisposable) }


                // Observable to check Edittext changes of first name Edittext
                dialogDisposable.add(
                    RxTextView.textChangeEvents(firstNameEditText)
                        .skipInitialValue()
                        .debounce(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Consumer<TextViewTextChangeEvent>{
                            // debounce emits on a background scheduler, which is why the chain
                            // switches to the main thread before this touches the layouts;
                            // skipInitialValue keeps the empty field from being flagged as soon as
                            // the dialog opens.
                            override fun accept(t: TextViewTextChangeEvent?) {
                                if (t != null) {
                                    // The check runs 500 ms after typing stops. Any text of at
                                    // least two characters passes, spaces included: "A" shows the
                                    // error, "Al" clears it.
                                    if (firstNameEditText.text.toString().length < 2) {
                                        firstNameInputLayout.isErrorEnabled = true
                                        firstNameInputLayout.error = "Must be a valid First name."
                                    } else {
                                        firstNameInputLayout.isErrorEnabled = false
                                    }
                                }
                            }
                        })
                )

                // Observable to check Edittext changes of last name Edittext
                dialogDisposable.add(
                    RxTextView.textChangeEvents(lastNameEditText)
                        .skipInitialValue()
                        .debounce(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Consumer<TextViewTextChangeEvent> {
                            override fun accept(t: TextViewTextChangeEvent?) {
                                if (t != null) {
                                    if (lastNameEditText.text.toString().length < 2) {
                                        lastNameInputLayout.isErrorEnabled = true
                                        lastNameInputLayout.error = "Must be a valid Last name."
                                    } else {
                                        lastNameInputLayout.isErrorEnabled = false
                                    }
                                }
                            }
                        })
                )

                // Save repeats the length checks itself, because the debounced checks may not have
                // run yet when the user taps quickly.
                saveButton.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {

                        // The first name is checked first and returns at once, so a bad last name
                        // is flagged only after the first name passes.
                        if (firstNameEditText.text.toString().length < 2) {
                            firstNameInputLayout.isErrorEnabled = true
                            firstNameInputLayout.error = "Must be a valid First name."
                            return
                        }

                        if (lastNameEditText.text.toString().length < 2) {
                            lastNameInputLayout.isErrorEnabled = true
                            lastNameInputLayout.error = "Must be a valid Last name."
                            return
                        }

                        // Both errors are cleared here because a debounced check may still be
                        // showing one from before the text became valid.
                        firstNameInputLayout.isErrorEnabled = false
                        lastNameInputLayout.isErrorEnabled = false

                        // Joined with one space, so "Ann" and "Lee" give "Ann Lee"; this whole
                        // string is what the server and `name` receive.
                        val userFullName = "${firstNameEditText.text}" + " " + "${lastNameEditText.text}"

                        // The dialog closes before the request starts, so its dismiss listener has
                        // already disposed the field checks by the time the updating dialog shows.
                        changeUsernameDialog.dismiss()
                        updateProfileUsername(userFullName)
                    }
                })

                HelperClass.changeShapeBgColor(
                    0,
                    saveButton,
                    1,
                    ContextCompat.getColor(this@MyAccountActivity, R.color.colorPurple),
                    60f
                )

                changeUsernameDialog.setView(changeUsernameDialogView)
                // The `!!` relies on the dialog having a window after create(), which AlertDialog
                // provides.
                changeUsernameDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
                changeUsernameDialog.setCancelable(true)
                changeUsernameDialog.show()


                // Sizes the dialog to a share of the screen after show(), once its window carries
                // the attributes being changed.
                DialogsUtils.manageLoadingDisplaySize(this@MyAccountActivity, changeUsernameDialog, 0.85f)

            }
        })
    }

    /**
     * Fetches the profile and fills the screen; a success, a device-limit response, or an HTTP or
     * network error decides whether the screen stays, closes or goes to login.
     */
    private fun getProfileInfo() {
        // This replaces profileLoadingDialog, and both callbacks below dismiss it, so one dialog
        // is shown for each fetch.
        showProfileLoadingAlert("Waiting for request to complete")
        // The token comes from prefs with null as the default, so a missing token is passed to the
        // call as null.
        disposable.add(
            apiService.getProfile(PrefUtils.get<String>(prefs, Const.ACCESS_TOKEN,null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<ProfileResponse>() {
                    override fun onSuccess(response: ProfileResponse) {

                        // Dismissed before the branches, so every outcome, including closing the
                        // screen, leaves no loading dialog behind.
                        profileLoadingDialog.dismiss()
                        if (response.status) {
                            Log.d("deb", response.data.toString())
                           // Updating `name` here keeps the image upload, which sends `name`, in
                           // step with the name the server holds.
                           name = response.data.name
                           val cineGharID =  "CinemagharID: ${response.data.phoneNumber}"

                            // The phone number and wallet balance are written to prefs so other
                            // screens can read them without fetching the profile again.
                            PrefUtils.set(prefs, Const.USER_PHONE_NUMBER,response.data.phoneNumber)

                            textViewUser.text = name
                            textViewCinemagharID.text = cineGharID
                            textViewTotalCinecoin.text = response.data.walletBalance
                            PrefUtils.set(prefs, Const.WALLET_BALLANCE,response.data.walletBalance)

                            // With no image the view keeps its layout-defined look; with one,
                            // margins are cleared and the view fills its parent so the circle crop
                            // uses the full area.
                            if(response.data.image != null){
                                Glide.with(applicationContext)
                                    .load(response.data.image)
                                    .apply(RequestOptions().circleCrop())
                                    .into(userProfileImageView)

                                val params = userProfileImageView.layoutParams as ViewGroup.MarginLayoutParams
                                params.setMargins(0, 0, 0, 0)
                                userProfileImageView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                                userProfileImageView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                                userProfileImageView.requestLayout()
                            }


                        } else if (response.customCode == "DEVICE_LIMIT_REACHED") {
                            // The device-limit message runs its callback only on the user's
                            // response, so the session is wiped and the screen closed only after
                            // the message is acknowledged.
                            HelperClass.showErrorMessage(
                                Throwable(response.error_description),
                                this@MyAccountActivity,
                                "Device Limit Reached"
                            ) {
                                // clear() removes the token and every other key; FIRST_TIME_LOADED
                                // is set afterwards so that flag is the one value that survives
                                // the wipe.
                                prefs.edit().clear().apply()
                                PrefUtils.set(prefs, Const.FIRST_TIME_LOADED, true)
                                finish()
                            }
                        } else {
                            // Any other failed status only logs and closes the screen, without a
                            // message to the user.
                            Log.e("cinemagharapp", "getProfile error: $response")
                            finish()
                        }
                    }

                    // Error routing depends on the exception type: HTTP 401 ends the session, an
                    // IOException closes the screen, and anything else only logs while the screen
                    // stays open.
                    override fun onError(throwable: Throwable) {
                        profileLoadingDialog.dismiss()
                        if (throwable is HttpException) {
                            // HTTP errors other than 401 fall through with only the dialog
                            // dismissed, so the screen stays with whatever it showed before.
                            if (throwable.code() == 401) {
                                Toast.makeText(applicationContext,"Session expired..please login to continue", Toast.LENGTH_LONG).show()

                                // Same wipe as the device-limit path: all prefs go, then
                                // FIRST_TIME_LOADED is set again.
                                prefs.edit().clear().apply()
                                PrefUtils.set(prefs, Const.FIRST_TIME_LOADED, true)

                                // The "activity" extra tells LoginActivity which screen sent the
                                // user there.
                                val intent = Intent(this@MyAccountActivity, LoginActivity::class.java)
                                intent.putExtra("activity", "myAccount")

                                startActivity(intent)
                                finish()
                            }
                        } else if (throwable is IOException) {
                            // An IOException covers transport failures such as no connection; the
                            // screen closes instead of showing stale data.
                            Toast.makeText(applicationContext,"No internet connection..Try Again!!", Toast.LENGTH_LONG).show()
                            finish()
                        } else {
                            Log.e("cinemagharapp", "getProfile error: ", throwable)
                        }
                    }
                })
        )
    }

    /**
     * The result comes back in onActivityResult under IMAGE_PICK_CODE.
     */
    private fun pickImageFromGallery(){
        //Intent to pick image
        val intent = Intent(Intent.ACTION_PICK)
        // Any image MIME type is accepted, since the picked image is decoded and re-encoded as
        // JPEG before upload.
        intent.type = "image/*"
        startActivityForResult(intent, IMAGE_PICK_CODE)
    }

    /**
     * Builds a non-cancelable loading dialog with the given message and stores it in
     * profileLoadingDialog for the callbacks to dismiss.
     */
    private fun showProfileLoadingAlert(message: String) {
        profileLoadingDialog = AlertDialog.Builder(
            this@MyAccountActivity,
            R.style.CustomAlertDialog
        ).create()

        val view = layoutInflater.inflate(R.layout.loading_layout, null)
        val messageTxt = view.findViewById<TextView>(R.id.msg)
        messageTxt.text = message

        profileLoadingDialog.setView(view)
        profileLoadingDialog.window?.attributes?.windowAnimations = R.style.DialogAnimation
        profileLoadingDialog.setCancelable(false)
        profileLoadingDialog.show()

        // The width is set after show() by copying the shown window's attributes and changing only
        // the width: on a 1080 px wide screen the dialog is 756 px wide.
        val screenWidth = HelperClass.getScreenWidth(this)

        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(profileLoadingDialog.window?.attributes)
        layoutParams.width = (screenWidth * 0.7f).toInt()
        profileLoadingDialog.window?.attributes = layoutParams

    }

    /**
     * Same as showProfileLoadingAlert but stores the dialog in profileUpdatingDialog, so a profile
     * load and an update can each dismiss their own dialog.
     */
    private fun showProfileUpdatingAlert(message: String) {
        profileUpdatingDialog = AlertDialog.Builder(
            this@MyAccountActivity,
            R.style.CustomAlertDialog
        ).create()

        val view = layoutInflater.inflate(R.layout.loading_layout, null)
        val messageTxt = view.findViewById<TextView>(R.id.msg)
        messageTxt.text = message

        profileUpdatingDialog.setView(view)
        profileUpdatingDialog.window?.attributes?.windowAnimations = R.style.DialogAnimation
        profileUpdatingDialog.setCancelable(false)
        profileUpdatingDialog.show()

        val screenWidth = HelperClass.getScreenWidth(this)

        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(profileUpdatingDialog.window?.attributes)
        layoutParams.width = (screenWidth * 0.7f).toInt()
        profileUpdatingDialog.window?.attributes = layoutParams

    }

    /**
     * The caller must already have shown profileUpdatingDialog, because both callbacks dismiss
     * it.
     */
    private fun updateProfileImage(multiPart: MultipartBody.Part,bodyName: RequestBody) {
        // Sends the token, the image part, the name as a form part and the name again as a plain
        // argument.
        disposable.add(
            apiService.editProfileWithImage(PrefUtils.get<String>(prefs, Const.ACCESS_TOKEN,null), multiPart, bodyName, name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<ProfileResponse>() {
                    // Dismissed before the branches, so both outcomes close the updating dialog.
                    override fun onSuccess(response: ProfileResponse) {
                        profileUpdatingDialog.dismiss()
                        if (response.status) {

                            // Loads the picture from the URL in the server's reply, not from the
                            // local bitmap, so the screen shows what the server stored.
                            Glide.with(applicationContext)
                                .load(response.data.image)
                                .apply(RequestOptions().circleCrop())
                                .into(userProfileImageView)

                            val params = userProfileImageView.layoutParams as ViewGroup.MarginLayoutParams
                            params.setMargins(0, 0, 0, 0)
                            userProfileImageView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                            userProfileImageView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                            userProfileImageView.requestLayout()
                            Toast.makeText(
                                applicationContext,
                                "Profile Image Updated Successfully.",
                                Toast.LENGTH_LONG
                            ).show()

                        } else {
                            HelperClass.hideProgressDialog()
                            Toast.makeText(applicationContext,response.message, Toast.LENGTH_LONG).show()
                        }
                    }

                    // Any failure, network or HTTP, ends with a toast carrying the exception's
                    // message; the old picture stays in place.
                    override fun onError(e: Throwable) {
                        profileUpdatingDialog.dismiss()
                        Log.e("cinemagharapp", "error when uploading image", e)
                        Toast.makeText(
                            applicationContext,
                            "Error: ${e.message}",
                            Toast.LENGTH_LONG
                        ).show()

                    }
                })
        )
    }

    /**
     * super finishes the activity first; the back transition is then set for the closing
     * animation. The fab button calls this method, so it uses the same animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)

    }

    /**
     * Sends only the full name; on success the new name is used locally without fetching the
     * profile again.
     */
    private fun updateProfileUsername(fullname: String) {
        showProfileUpdatingAlert("Updating Username...")
        disposable.add(
            apiService.editProfileName(PrefUtils.get<String>(prefs, Const.ACCESS_TOKEN, null), fullname)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                    // The reply is read as loose JSON, not as a typed model, so missing fields
                    // must be handled here.
                    override fun onSuccess(response: JsonObject) {
                        profileUpdatingDialog.dismiss()

                        // A missing "status" counts as failure and a missing "message" becomes "",
                        // so an unexpected reply shows an empty toast instead of throwing.
                        val status = if (response.has("status")) response["status"].asBoolean else false
                        val message = if (response.has("message")) response["message"].asString else ""

                        if (status) {
                            // Updating `name` makes a later picture upload send the new name.
                            name = fullname
                            textViewUser.text = fullname

                        } else {
                            HelperClass.hideProgressDialog()
                            Toast.makeText(applicationContext,message, Toast.LENGTH_LONG).show()
                        }
                    }

                    // The log text still says image upload although this is the rename request.
                    override fun onError(e: Throwable) {
                        profileUpdatingDialog.dismiss()
                        Log.e("cinemagharapp", "error when uploading image", e)
                        Toast.makeText(
                            applicationContext,
                            "Error: ${e.message}",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                })
        )
    }

    /**
     * Order matters: prefs and apiService must exist before getProfileInfo, and setContentView
     * must come before any view lookup or synthetic view access.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Let the content draw behind the system bars
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        // Opens the named preference file the rest of the screen reads and writes.
        prefs = PrefUtils.customPrefs(this, Const.preferenceName)
        // The `!!` throws at startup if ApiClient returns no client, before any request is made.
        apiService = ApiClient.getClient(applicationContext)!!.create(ApiService::class.java)


        setContentView(R.layout.activity_my_account)

        // Called right after setContentView so the entry animation applies to this activity's
        // opening.
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)

        // Restores the name at once so `name` holds a value even before the profile reply arrives.
        if (savedInstanceState != null) {
            name = savedInstanceState.getString(NAME)?:""
        }

        findViewById<ImageView>(R.id.fab).setOnClickListener{
            onBackPressed()
        }

        // Opened for a result, but no branch in onActivityResult matches LOAD_CINE_COIN_CODE; the
        // new balance is shown because onResume fetches the profile again on return.
        findViewById<CardView>(R.id.load_your_wallet).setOnClickListener {
            val intent = Intent(this, LoadCinecoinActivity::class.java)
            intent.putExtra("loadWalletSelf", true)
            startActivityForResult(intent, LOAD_CINE_COIN_CODE)
        }

        // Started without a result; any change is picked up by the fetch in the next onResume.
        findViewById<CardView>(R.id.load_other_wallet).setOnClickListener {
            val intent = Intent(this, LoadOthersCinecoinActivity::class.java)
            startActivity(intent)
        }

        findViewById<CardView>(R.id.viewStatementView).setOnClickListener{
            startActivity(Intent(this, StatementActivity::class.java))
        }

        findViewById<ImageView>(R.id.notification).setOnClickListener{
            startActivity(Intent(this, NotificationListActivity::class.java))
        }

        // Show the subscription badge only for subscribed users
        if (PrefUtils.get<Boolean>(prefs, Const.IS_SUBSCRIBED,false) == false) {
            // INVISIBLE, not GONE, so the badge's space stays reserved and the layout does not
            // shift.
            subscriptionBadgeLayout.visibility = View.INVISIBLE
        } else {
            subscriptionBadgeLayout.visibility = View.VISIBLE
        }

        // The first fetch runs here; onResume skips the one that follows, using isJustCreated.
        getProfileInfo()
        this.editProfile()

        // Set last, after the first fetch has started, so the onResume that follows creation sees
        // it.
        isJustCreated = true
    }

    /**
     * On creation the flag is true and this resume skips the fetch; on every later resume, such as
     * returning from the wallet screen, the flag is false and the profile is fetched again.
     */
    override fun onResume() {
        super.onResume()

        if (!isJustCreated) {
            getProfileInfo()
        }
        // Reset on every resume so only the first resume after onCreate skips the fetch.
        isJustCreated = false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when(requestCode){
            PERMISSION_CODE -> {
                // An empty grantResults, which Android gives when the request is interrupted, is
                // treated as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    //permission from popup granted
                    pickImageFromGallery()
                }
                else{
                    //permission from popup denied
                    Toast.makeText(applicationContext,"Permission Denied to access gallery", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All four conditions must hold; a cancelled pick, another request code or a result
        // without a Uri is ignored silently.
        if (resultCode == Activity.RESULT_OK && requestCode == IMAGE_PICK_CODE && data != null && data.data != null){
            // The updating dialog is shown before encoding, so each early return below must
            // dismiss it.
            showProfileUpdatingAlert("Uploading Picture...")
            val uri: Uri = data.data!!

            val byteArray: ByteArray?
            try {
                // Any Throwable from decoding or encoding, out-of-memory errors included, is
                // caught below, so a bad image cannot crash the screen.
                val bitmap = HelperClass.handleSamplingAndRotationBitmap(this, uri)
                val outputStream = ByteArrayOutputStream()
                // Quality 100 keeps the most detail at the cost of a larger upload.
                bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                // No bitmap leaves byteArray null, so nothing empty is uploaded.
                byteArray = if (bitmap != null) outputStream.toByteArray() else null
            } catch (e: Throwable) {
                Toast.makeText(this, "Error while compressing image", Toast.LENGTH_LONG).show()
                Log.e("cinemagharapp", "error while compressing image", e)
                profileUpdatingDialog.dismiss()
                return
            }

            // Reached when no bitmap came back; the same toast as the exception path is shown.
            if (byteArray == null) {
                Toast.makeText(this, "Error while compressing image", Toast.LENGTH_LONG).show()
                profileUpdatingDialog.dismiss()
                return
            }

            // The body is created without a media type; only the part's file name says JPEG.
            val requestBody = byteArray.toRequestBody()
            // The server receives the file under the form field "image" with the file name
            // "profileImage.jpeg".
            val multiPart = MultipartBody.Part.createFormData("image", "profileImage.jpeg", requestBody)
            // `name` is set from the getProfile response, from saved state, or by a username
            // change on this screen, so the upload sends the name the screen shows.
            val bodyName = name.toRequestBody("multipart/form-data".toMediaTypeOrNull())

            // updateProfileImage relies on the dialog shown above, which its callbacks dismiss.
            updateProfileImage(multiPart,bodyName)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared reference in HelperClass so it does not keep a dialog from this
        // screen.
        HelperClass.progressDialog = null
        // Pending requests end with the screen, so no callback touches its views or dialogs.
        disposable.clear()
    }

    /**
     * Runs after onCreate and sets the same value onCreate already restored; a later profile reply
     * still overwrites it.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        name = savedInstanceState.getString(NAME)?:""
    }

    /**
     * Only the name is saved; the other shown values are fetched again when the screen is rebuilt.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(NAME, name)
    }
}
