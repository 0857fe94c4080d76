/*
 * Shows the vote packages fetched from the API and opens a payment screen for the one the user
 * taps. onAttach builds prefs and apiService. onActivityCreated starts getVotePrice and attaches a
 * Groupie adapter holding one Section. A successful reply refills that section with
 * VotingPriceItems and loads the banner image. A tapped row sends a user without an access token
 * to LoginActivity; otherwise it replaces this fragment with VotingPaymentFragment on the back
 * stack. The pending request lives in disposable, which onDestroyView clears.
 */
package com.cyvedex.YoutubeVideoPlayerProject.ui.voting

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.cyvedex.YoutubeVideoPlayerProject.LoginActivity
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiClient
import com.cyvedex.YoutubeVideoPlayerProject.api.ApiService
import com.cyvedex.YoutubeVideoPlayerProject.models.VotingPrice
import com.cyvedex.YoutubeVideoPlayerProject.models.VotingResponse
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const
import com.cyvedex.YoutubeVideoPlayerProject.utility.HelperClass
import com.cyvedex.YoutubeVideoPlayerProject.utility.PrefUtils
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieAdapter
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Section

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class VotingFragment : Fragment() {
    /**
     * Both are set in onAttach and must not be read before it runs.
     */
    lateinit var apiService: ApiService
    lateinit var prefs: SharedPreferences
    private val disposable = CompositeDisposable()

    /**
     * Shows progressBarVotingPrice until a reply or error arrives. When status is true, the
     * packages fill the list and bannerImage is loaded into headerImage. When status is false,
     * only customCode VOTING_001 shows a message, using error_description or a default text, and
     * finishes the activity once dismissed. Any other false reply only hides the progress bar.
     */
    private fun getVotePrice() {
        requireView().findViewById<ProgressBar>(R.id.progressBarVotingPrice).visibility = View.VISIBLE
        disposable.add(
            apiService.getVotingPrices()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<VotingResponse>(){
                    override fun onSuccess(votingResponse: VotingResponse) {
                        requireView().findViewById<ProgressBar>(R.id.progressBarVotingPrice).visibility = View.GONE

                        // status is nullable, so a null status takes the same branch as false;
                        // data!! throws if a true reply carries no data.
                        if (votingResponse.status == true) {
                            handleVotePriceResponse(votingResponse.data!!)

                            val options = RequestOptions()
                                .transforms(CenterCrop(), RoundedCorners(16))
                                .placeholder(R.drawable.placeholder_cell)

                            Glide.with(requireContext())
                                .load(votingResponse.bannerImage)
                                .apply(options)
                                .into(requireView().findViewById<ImageView>(R.id.headerImage))
                        }
                        else {
                            // The activity is captured here so the dismiss callback can finish it
                            // without calling requireActivity again.
                            val activity = requireActivity()
                            // Kotlin's equals on a null customCode returns false, so a reply
                            // without a code shows nothing.
                            if (votingResponse.customCode.equals("VOTING_001")) {
                                HelperClass.showErrorMessage(
                                    Throwable(votingResponse.error_description),requireActivity(),
                                    votingResponse.error_description ?:"User Authentication Failed, Please Contact Support.",
                                    {activity.finish()})
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        requireView().findViewById<ProgressBar>(R.id.progressBarVotingPrice).visibility = View.GONE
                        // Uses the default error message; on dismiss the stored preferences are reset
                        HelperClass.showErrorMessage(e,requireActivity()) {
                            prefs.edit().clear().apply()

                            // Written after clear, so this flag is the only stored value when the
                            // recreated activity starts.
                            PrefUtils.set(prefs, Const.FIRST_TIME_LOADED, true)
                            requireActivity().recreate()
                        }

                    }
                })
        )
    }

    /**
     * Each package becomes a VotingPriceItem whose click callback checks login. replaceAll swaps
     * the whole section content, so a repeated fetch, for example after returning from the payment
     * screen, never duplicates rows.
     */
    private fun handleVotePriceResponse(votingPrice: List<VotingPrice>) {
            val list = votingPrice.map {
                VotingPriceItem(requireContext(),it.votes, it.amount, it.displayAmount)
                { price, displayPrice ->
                    // Voting requires a stored access token, otherwise the user is sent to login
                    if ((PrefUtils.get(prefs, Const.ACCESS_TOKEN, "") ?: "").isEmpty()) {
                        Toast.makeText(
                            requireContext(),
                            "You have to login to vote.",
                            Toast.LENGTH_LONG
                        ).show()
                        val intent = Intent(requireActivity(), LoginActivity::class.java)
                        requireActivity().startActivity(intent)
                    }
                    else {
                        // The payment fragment receives the package's price and display text.
                        // addToBackStack lets Back return to this list, and replacing the view
                        // triggers onDestroyView here.
                        requireActivity().supportFragmentManager
                            .beginTransaction()
                            .replace(
                                R.id.container,
                                VotingPaymentFragment.newInstance(price, displayPrice)
                            )
                            .addToBackStack(tag)
                            .commit()
                    }
                }
            }.toMutableList()

            section.replaceAll(list)
    }

    /**
     * This is declared below its first use, but property initialisers run during construction, so
     * the section exists before any method touches it.
     */
    private val section = Section()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The reply arrives later on the main thread through observeOn, after this method returns.
        // By then the section added to the adapter below is already attached, and
        // handleVotePriceResponse refills that same section.
        getVotePrice()

        val adapter: GroupAdapter<GroupieViewHolder> = GroupieAdapter()
        requireView().findViewById<RecyclerView>(R.id.voting_events_recycler_view).apply {
            this.adapter = adapter
        }

        requireView().findViewById<RecyclerView>(R.id.voting_events_recycler_view).apply {
            layoutManager = LinearLayoutManager(requireContext())
        }

        section.addAll(listOf())

        // This is the single section that handleVotePriceResponse replaces on every successful
        // fetch.
        adapter.add(section)

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // onAttach runs before onActivityCreated, so both fields are ready when getVotePrice is
        // called; the !! throws if ApiClient.getClient returns null.
        prefs = PrefUtils.customPrefs(context,Const.preferenceName)
        apiService = ApiClient.getClient(context.applicationContext)!!.create(ApiService::class.java)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.voting_fragment, container, false)
    }

    companion object {
        fun newInstance() = VotingFragment()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a pending request so its callbacks no longer run once the fragment's view is
        // gone, as when the payment replaces it; onActivityCreated asks again for a new view.
        disposable.clear()
    }

}
