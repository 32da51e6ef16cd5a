/*
 * Runs a purchase when the buy button is tapped and shows the outcome in a text view. The return
 * button only closes the screen.
 */
package ui

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.TextView
import billing.BillingService
import info.dodata.clipboard.R

/**
 * Buys the premium edition through the billing service and says how it went.
 */
class UIBuy : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_buy)

        findViewById<Button>(R.id.btnBuy).setOnClickListener {
            // purchase answers directly, so the result text is set within the same click and
            // reflects that one call.
            val isPaid = BillingService.current.purchase(this)
            findViewById<TextView>(R.id.tvBuyResult).text = getString(if (isPaid) R.string.BuyPaid else R.string.BuyNotPaid)
        }
        findViewById<Button>(R.id.btnReturn).setOnClickListener {
            finish()
        }
    }
}
