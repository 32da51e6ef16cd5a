// Stand-in for the app store's billing service, which is not rebuilt here: it always answers unpaid.
package billing

import android.content.Context

open class BillingService {
    /** Buys the premium edition; true once it is paid. */
    open fun purchase(context: Context): Boolean = false

    open fun isPaid(context: Context): Boolean = false

    companion object {
        var current = BillingService()
    }
}
