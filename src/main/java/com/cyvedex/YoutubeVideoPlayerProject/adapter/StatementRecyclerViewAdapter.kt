/*
 * Backs a RecyclerView of wallet statements that grows page by page, with a spinner row at the
 * end. addAll, addLoadingFooter and removeLoadingFooter all change mutableStatementList and send
 * insert or remove notifications. getItemViewType uses isLoadingAdded to decide whether the last
 * entry is drawn as a progress row or as a statement. The footer is a placeholder Statement stored
 * in the same list, so it has to be removed with removeLoadingFooter before the next page is
 * appended, or the placeholder would be drawn as an ordinary row. ItemViewHolder labels and
 * colours each row from the statement's type, and for voting purchases it wires a button that
 * copies the coupon and opens a redeem page.
 */
package com.cyvedex.YoutubeVideoPlayerProject.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cyvedex.YoutubeVideoPlayerProject.R
import com.cyvedex.YoutubeVideoPlayerProject.WebViewActivity
import com.cyvedex.YoutubeVideoPlayerProject.models.Statement
import com.cyvedex.YoutubeVideoPlayerProject.utility.Const

/**
 * The list passed in must allow add, remove and clear at runtime, because every change to the rows
 * goes through the cast view declared below.
 */
class StatementRecyclerViewAdapter(
    private val statementList: List<Statement>,
    val context: Context
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Shares the same backing list as statementList
    var mutableStatementList = statementList as MutableList<Statement>

    /**
     * View-type codes returned by getItemViewType and compared in onBindViewHolder and
     * onCreateViewHolder.
     */
    private var ITEM = 0
    private val LOADING = 1

    /**
     * True while the last list entry is the placeholder added by addLoadingFooter.
     */
    var isLoadingAdded = false

    override fun getItemCount(): Int {
        return mutableStatementList.size
    }

    private fun createLoadingViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent?.context).inflate(R.layout.item_progress, parent, false)
        return LoadingViewHolder(view)
    }

    private fun createItemViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent?.context).inflate(R.layout.statement_list_item, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * Only the last position can be a progress row. Example: with 20 statements plus the footer,
     * size is 21 and only position 20 returns LOADING; once removeLoadingFooter clears the flag,
     * every position returns ITEM.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == mutableStatementList.size - 1 && isLoadingAdded) LOADING else ITEM
    }

    /**
     * Recomputes the type from the position instead of checking the holder class, so each cast
     * matches the holder that onCreateViewHolder built for the same type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == ITEM) {
            (holder as ItemViewHolder).onBind(mutableStatementList[position],context)
        } else if (viewType == LOADING) {
            (holder as LoadingViewHolder).onBind()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == LOADING) createLoadingViewHolder(parent) else createItemViewHolder(
            parent
        )
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBind(statement: Statement, context: Context) {

            val titleLabel = itemView.findViewById<TextView>(R.id.statement_title_label)
            val priceLabel = itemView.findViewById<TextView>(R.id.statement_price_label)
            val timeLabel = itemView.findViewById<TextView>(R.id.statement_time_label)
            val paymentGatewayLbl = itemView.findViewById<TextView>(R.id.statement_payment_gateway)
            val voucherCodeLbl = itemView.findViewById<TextView>(R.id.statement_voucher_code)
            val indicator = itemView.findViewById<View>(R.id.statement_indicator)
            val depositedText = itemView.findViewById<TextView>(R.id.depositedText)
            val copyButton = itemView.findViewById<TextView>(R.id.copyButton)

            val time = statement.createdAt
            // Holders are recycled, so every row first hides the deposited text, copy button and
            // voucher label that an earlier row may have made visible.
            depositedText.visibility = View.GONE
            copyButton.visibility = View.GONE
            voucherCodeLbl.visibility = View.GONE
            // The type match is exact and case-sensitive, so a type such as "Deposit" or "refund"
            // falls through to the yellow branch with an empty title.
            if (statement.type.equals("deposit")) {
                copyButton.visibility = View.GONE;
                voucherCodeLbl.visibility = View.GONE;
                // Deposits flagged onOthersAccount show their depositText and use the primary
                // colour instead of green.
                if(statement.onOthersAccount){
                    depositedText.visibility = View.VISIBLE
                    depositedText.text = statement.depositText
                    priceLabel.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary))
                    indicator.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary))
                }else{
                    priceLabel.setTextColor(Color.GREEN)
                    indicator.setBackgroundColor(ContextCompat.getColor(context,R.color.colorGreen))
                }
                titleLabel.text = "Wallet Deposit"
            } else if (statement.type.equals("withdraw")) {
                // Only withdrawals whose mediaType is exactly "voting" get the coupon label and
                // the copy button.
                if(statement.mediaType.equals("voting")) {
                    copyButton.visibility = View.VISIBLE;
                    voucherCodeLbl.visibility = View.VISIBLE;
                    titleLabel.text = "Bought ${statement.mediaTitle}"
                    voucherCodeLbl.text = "Coupon Code: ${statement.voucherCode}"


                    // Tapping copies the bare voucherCode, without the "Coupon Code:" prefix, to
                    // the clipboard and shows a toast. It then starts WebViewActivity with the
                    // redeem URL under the "url" extra. The lambda captures the statement bound
                    // here, so it copies that row's code.
                    copyButton.setOnClickListener {
                        // The service lookup can return null, hence the safe call; in that case
                        // nothing is copied, but the toast and the page still follow.
                        val clipboard =  ContextCompat.getSystemService(
                            context,
                            ClipboardManager::class.java
                        )
                        clipboard?.setPrimaryClip(
                            ClipData.newPlainText(
                                "coupon_code",
                                statement.voucherCode
                            )
                        )
                        Toast.makeText(
                            context,
                            "Copied.",
                            Toast.LENGTH_LONG
                        ).show()

                        val intent = Intent(context, WebViewActivity::class.java)
                        intent.putExtra(
                            "url",
                            Const.voteCouponRedeemUrl
                        );
                        context.startActivity(intent)
                    }
                } else {
                    titleLabel.text = "Bought ${statement.mediaTitle}"
                }
                priceLabel.setTextColor(Color.RED)
                indicator.setBackgroundColor(ContextCompat.getColor(context,R.color.colorRed))
            } else {
                titleLabel.text = ""
                priceLabel.setTextColor(Color.YELLOW)
                indicator.setBackgroundColor(Color.YELLOW)
            }
            // Price is shown with plain toString, with no currency or number formatting.
            val price = statement.price
            priceLabel.text = price.toString()
            timeLabel.text = time
            paymentGatewayLbl.text = "Gateway: ${statement.paymentGateway}"
        }
    }

    /**
     * Row for the loading footer; everything it shows comes from the item_progress layout, so
     * binding has nothing to set.
     */
    class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBind() {

        }
    }

    /**
     * Appends the statements one at a time, sending one insert notification per statement.
     */
    fun addAll(newStatementList: List<Statement>) {
        for (statement in newStatementList) {
            addItem(statement)
        }
    }

    /**
     * Empties the shared list without sending any change notification.
     */
    fun clearData() {
        mutableStatementList.clear()
    }

    /**
     * Sets the flag before adding, so the placeholder, now the last entry, is typed LOADING when
     * it is bound. The placeholder's empty and zero fields are not shown by the progress row.
     */
    fun addLoadingFooter() {
        isLoadingAdded = true
        addItem(Statement("", 0, "", "", 0, false, "", "", "", ""))
    }

    /**
     * Removes whatever entry is last, so call it only while the footer added by addLoadingFooter
     * is still at the end; on an empty list the index is -1 and removeAt throws.
     */
    fun removeLoadingFooter() {
        isLoadingAdded = false

        val position = mutableStatementList.size - 1
        getItem(position)
        mutableStatementList.removeAt(position)
        notifyItemRemoved(position)


    }

    private fun addItem(statement: Statement) {
        mutableStatementList.add(statement)
        // statementList and mutableStatementList are the same object, so size - 1 is the index that
        // was just added.
        notifyItemInserted(this.statementList.size - 1)
    }

    private fun getItem(position: Int): Statement {
        return mutableStatementList[position]
    }

}
