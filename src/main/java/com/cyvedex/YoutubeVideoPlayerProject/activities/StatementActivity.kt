/*
 * Shows the user's wallet balance and a paged list of statements. On each resume it checks the
 * stored access token. If the token is missing, it sends the user to login once, and it closes the
 * screen if the token is still missing on return. Otherwise it attaches a scroll listener, fetches
 * the profile for the balance, and reloads statements from page 1. The scroll listener asks for
 * later pages by raising currentPage and setting isLoad, and each answer appends rows and either
 * adds a loading footer or marks the last page. Both requests are held in one CompositeDisposable
 * that is cleared in onDestroy.
 */
package com.cyvedex.YoutubeVideoPlayerProject.activities

import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyvedex.YoutubeVideoPlayerProject.LoginActivity
import com.cyvedex.YoutubeVideoPlayerProject.NotificationListActivity
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.cyvedex.YoutubeVideoPlayerProject.adapter.StatementRecyclerViewAdapter
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.classes.PaginationScrollListener
import com.cyvedex.YoutubeVideoPlayerProject.models.ProfileResponse
import com.cyvedex.YoutubeVideoPlayerProject.models.Statement
import com.cyvedex.YoutubeVideoPlayerProject.models.StatementResponse
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class StatementActivity : AppCompatActivity() {
    /**
     * Holds the profile and statement subscriptions so that onDestroy can dispose any still
     * running.
     */
    private val disposable = CompositeDisposable()
    var previousActivity: String?=null

    lateinit var prefs: SharedPreferences
    lateinit var apiService: ApiService
    /**
     * One-based page sent with getStatements. Page 1 rebuilds the adapter, and any higher page
     * appends to it.
     */
    var currentPage = 1
    /**
     * True from loadMoreItems until that page's answer or error arrives. The scroll listener reads
     * it to avoid overlapping requests.
     */
    private var isLoad = false
    /**
     * Set once an answer has no next link. Reset to false on each resume because the reload starts
     * over from page 1.
     */
    private var isLastPg = false
    var statementList: List<Statement>? = null
    lateinit var adapter: StatementRecyclerViewAdapter
    lateinit var layoutManager: LinearLayoutManager
    /**
     * True from onCreate until the first redirect to login. It lets onResume tell the first
     * missing token apart from a return that is still logged out.
     */
    private var firstTime = false

    private fun getProfileInfo(){
        // A successful profile answer leaves this dialog open. The statements callbacks or a
        // profile error hide it.
        HelperClass.showProgressDialog(this, "Getting your statements....")
        disposable.add(
            apiService.getProfile(
                prefs.getString(
                    Const.ACCESS_TOKEN, null)
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<ProfileResponse>() {
                    override fun onSuccess(profile: ProfileResponse) {
                        val txtCoin =findViewById<TextView>(R.id.textViewTotalCinecoin)
                        txtCoin.text = profile.data.walletBalance

                    }
                    override fun onError(e: Throwable) {
                        HelperClass.hideProgressDialog()
                        Toast.makeText(
                            applicationContext,
                            "Error: " + e.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                })
        )
    }

    /**
     * Reads currentPage when it is called, so callers must set the page first.
     */
    private fun getStatements(){
        disposable.add(
            apiService.getStatements(
                prefs.getString(
                    Const.ACCESS_TOKEN, null)
            , null, null, currentPage
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<StatementResponse>() {
                    override fun onSuccess(response: StatementResponse) {
                        HelperClass.hideProgressDialog()
                        if(currentPage == 1) {
                            // A new adapter replaces every row from earlier loads. This is what
                            // makes the page-1 reload in onResume start clean.
                            adapter = StatementRecyclerViewAdapter(response.data, this@StatementActivity)
                            findViewById<RecyclerView>(R.id.statement_list_view).adapter = adapter
                        } else {
                            // Drops the footer shown while this page loaded before the new rows
                            // are added. Clearing isLoad lets the listener ask for the next page.
                            adapter.removeLoadingFooter()
                            isLoad = false
                            adapter.addAll(response.data)
                        }
                        // A null next link means no more pages, so no footer is added and
                        // isLastPage stops further loads.
                        if (response.links!!.next == null) {
                            isLastPg= true
                        } else {
                            adapter.addLoadingFooter()
                        }

                    }
                    override fun onError(e: Throwable) {
                        HelperClass.hideProgressDialog()
                        // A later page that failed is asked for again on the next scroll.
                        if (currentPage > 1) {
                            // For example, a failed page 3 sets currentPage back to 2, so the next
                            // loadMoreItems asks for page 3 again.
                            currentPage--
                            isLoad = false
                        }
                        Toast.makeText(
                            applicationContext,
                            "Error: " + e.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                })
        )
    }

    private fun handlePagination(){
       // onResume calls this each time, so the listener of an earlier resume goes first.
       findViewById<RecyclerView>(R.id.statement_list_view).clearOnScrollListeners()
       // The listener reads isLastPg and isLoad live, so changes from getStatements take effect
       // without re-registering it.
       findViewById<RecyclerView>(R.id.statement_list_view).addOnScrollListener(object : PaginationScrollListener(layoutManager){
            override fun isLastPage(): Boolean {
                return isLastPg
            }
            override fun loadMoreItems() {
                // Set before the request so the listener reports loading and won't fire again
                // until the next page's answer clears it.
                isLoad = true
                currentPage++
                getStatements()
            }

            // No total is tracked here. The end of the list is known only through isLastPage.
            override fun getTotalPageCount(): Int {
                return 0
            }
            override fun isLoading(): Boolean {
                return isLoad
            }


        })
    }

    override fun onBackPressed() {
        // Plays the reverse of the transition used when this screen opened in onCreate.
        super.onBackPressed()
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From API 30 the window is told not to fit system windows. Older versions use layout
        // flags so the content is laid out as if fullscreen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        prefs = PrefUtils.customPrefs(this, Const.preferenceName)
        apiService = ApiClient.getClient(applicationContext)!!.create(ApiService::class.java)
        setContentView(R.layout.activity_statement)
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
        var params: ViewGroup.LayoutParams = findViewById<View>(R.id.curvedView).layoutParams
        // Shrinks the view's set height to 85 percent. For example, 200 px becomes 170.
        params.height = (params.height * .85f).toInt()
        findViewById<View>(R.id.curvedView).layoutParams = params

        findViewById<ImageView>(R.id.fab).setOnClickListener { onBackPressed() }

        findViewById<ImageView>(R.id.notification).setOnClickListener {
            startActivity(Intent(this, NotificationListActivity::class.java))
        }

        // Must exist before onResume calls handlePagination, which passes it to the scroll
        // listener.
        layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.statement_list_view).layoutManager = layoutManager

        val controller = AnimationUtils.loadLayoutAnimation(applicationContext, R.anim.layout_animation_from_bottom);
        val recyclerView = findViewById<ViewGroup>(R.id.statement_list_view);
        // The list plays this animation when it lays out its children.
        recyclerView.layoutAnimation = controller;
        firstTime = true
    }

    override fun onResume() {
        super.onResume()
        // Send the user to login once; if still logged out on return, close this screen
        if(firstTime && prefs.getString(
                Const.ACCESS_TOKEN,
                ""
            ).isNullOrBlank()){
            Toast.makeText(this, "Please Login First", Toast.LENGTH_LONG).show()
            startActivity(Intent(this, LoginActivity::class.java))
            firstTime = false
            return
        }
        // Runs only after the first redirect has cleared firstTime. A token that is still blank
        // here closes the screen instead of looping back to login.
        if(!firstTime && prefs.getString(
                Const.ACCESS_TOKEN,
                ""
            ).isNullOrBlank()){
            finish()
            return
        }
        // Attached before loading so scrolling through the fresh page 1 can trigger page 2.
        handlePagination()
        getProfileInfo()
        // The list loads again from page 1, which builds a fresh adapter, so no page is appended twice.
        currentPage = 1
        isLastPg = false
        getStatements()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing pending requests stops their callbacks from touching this activity's views
        // after it is destroyed.
        disposable.clear()
    }
}
