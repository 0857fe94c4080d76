/*
 * Groupie row for one vote package. It shows the vote count and price texts and, when tapped,
 * passes the package's price and display string to the callback supplied by its creator.
 */
package com.cyvedex.YoutubeVideoPlayerProject.ui.voting

import android.content.Context
import android.widget.TextView

import com.cyvedex.YoutubeVideoPlayerProject.R
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

class VotingPriceItem(
    private val context: Context,
    private val voteCount : Int,
    private val votePrice: Int,
    private val displayPrice: String,
    private val viewClicked : (priceClicked: Int, displayPrice: String) -> Unit
) : Item<GroupieViewHolder>() {

    /**
     * Both price labels format votePrice through the nepaliPrice and submit_vote strings.
     * displayPrice is not shown in this row; it only travels through viewClicked, where
     * VotingFragment hands it to VotingPaymentFragment.
     */
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val voteCountTextView = viewHolder.itemView.findViewById<TextView>(R.id.voteCountTextView)
        val votePriceTextView = viewHolder.itemView.findViewById<TextView>(R.id.votePriceTextView)
        val votePriceSubTextView = viewHolder.itemView.findViewById<TextView>(R.id.votePriceSubTextView)

        voteCountTextView.text = context.resources.getString(R.string.vote_count,voteCount)
        votePriceTextView.text = context.resources.getString(R.string.nepaliPrice,votePrice.toString())
        votePriceSubTextView.text = context.resources.getString(R.string.submit_vote, voteCount, votePrice.toString())

        // The listener is set again on every bind, so a recycled view always reports the package
        // it currently shows.
        viewHolder.itemView.setOnClickListener{ viewClicked(votePrice, displayPrice) }
    }

    override fun getLayout(): Int {
        return R.layout.vote_price_item
    }
}
