package com.cyvedex.YoutubeVideoPlayerProject.ui.voting

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.cyvedex.YoutubeVideoPlayerProject.R

/**
 * Hosts the voting screens in R.id.container: VotingFragment (vote packages) first, then
 * VotingPaymentFragment, which VotingFragment puts in the same container on the back stack.
 */
class VotingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voting)
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)

        // After a recreate the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, VotingFragment.newInstance())
                .commit()
        }
    }

    override fun onBackPressed() {
        // With a payment fragment on the back stack, back returns to the vote packages; only
        // closing the screen gets the back transition.
        val closing = supportFragmentManager.backStackEntryCount == 0
        super.onBackPressed()
        if (closing) overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }
}
