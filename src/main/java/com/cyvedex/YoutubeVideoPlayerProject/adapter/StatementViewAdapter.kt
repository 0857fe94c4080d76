/*
 * Fills a ListView with statement rows, inflating a fresh row for each position. getView reads the
 * Statement at that position and picks the title, price colour and indicator colour from its type.
 * Withdrawals of voting media also show a voucher code, with a button that copies it. A null
 * dataSource is treated as an empty list.
 */
package com.cyvedex.YoutubeVideoPlayerProject.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.cyvedex.YoutubeVideoPlayerProject.R
import com.cyvedex.YoutubeVideoPlayerProject.models.Statement

class StatementViewAdapter(private val context: Context,private val dataSource: List<Statement>?): BaseAdapter() {
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater;

    override fun getCount(): Int {
        // A null list reports zero rows, so the list view never asks getItem for a position and
        // the !! there is not reached.
        return if (dataSource == null) {
            0;
        } else {
            dataSource.size ;
        };

    }

    override fun getItem(position: Int): Any {
        return dataSource!![position];
    }

    /**
     * Ids are just positions, so they do not stay with an item when the data changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong();
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        // convertView is ignored and a new row is inflated on every call, so each row starts from
        // the layout's default visibilities and nothing left by an earlier row has to be reset.
        val rowView = inflater.inflate(R.layout.statement_list_item, parent, false)

        val titleLabel = rowView.findViewById<TextView>(R.id.statement_title_label)
        val priceLabel = rowView.findViewById<TextView>(R.id.statement_price_label)
        val timeLabel = rowView.findViewById<TextView>(R.id.statement_time_label)
        val paymentGatewayLbl = rowView.findViewById<TextView>(R.id.statement_payment_gateway)
        val voucherCodeLbl = rowView.findViewById<TextView>(R.id.statement_voucher_code)
        val indicator = rowView.findViewById<View>(R.id.statement_indicator)
        val copyButton = rowView.findViewById<TextView>(R.id.copyButton)

        val statement = getItem(position) as Statement

        val time = statement.createdAt
        // Type is compared exactly and case-sensitively. Any other value leaves the title as set
        // in the layout and paints the price and indicator yellow.
        if (statement.type.equals("deposit")) {
            titleLabel.text = "Wallet Deposit"
            priceLabel.setTextColor(Color.GREEN)
            indicator.setBackgroundColor(ContextCompat.getColor(context,R.color.colorGreen))
        } else if (statement.type.equals("withdraw")) {
            if(statement.mediaType.equals("voting")) {
                copyButton.visibility = View.VISIBLE;
                voucherCodeLbl.visibility = View.VISIBLE;
                titleLabel.text = "Bought ${statement.mediaTitle}"
                voucherCodeLbl.text = "Voucher Code: ${statement.voucherCode}"

                // Copies only the voucherCode, without the label text, and confirms with a toast;
                // if the clipboard service is null, nothing is copied but the toast still shows.
                copyButton.setOnClickListener {
                    val clipboard =  ContextCompat.getSystemService(
                        context,
                        ClipboardManager::class.java
                    )
                    clipboard?.setPrimaryClip(
                        ClipData.newPlainText(
                            "voucher_code",
                            statement.voucherCode
                        )
                    )
                    Toast.makeText(
                        context,
                        "Copied.",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }else {
                titleLabel.text = "Bought ${statement.mediaTitle}"
            }
            priceLabel.setTextColor(Color.RED)
            indicator.setBackgroundColor(ContextCompat.getColor(context,R.color.colorRed))
        } else {
            priceLabel.setTextColor(Color.YELLOW)
            indicator.setBackgroundColor(Color.YELLOW)
        }
        // Price is printed with toString and no formatting.
        val price = statement.price
        priceLabel.text = price.toString()
        timeLabel.text = time
        paymentGatewayLbl.text = "Gateway: ${statement.paymentGateway}"
        return rowView;
    }
}
