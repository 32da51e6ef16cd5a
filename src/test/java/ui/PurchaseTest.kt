/*
 * Checks the trial limit and the purchase gate. With the first install set 29 days back no prompt
 * shows; at 31 days the TrialExpired prompt appears, and Yes leads to the buy screen, whose Buy
 * button reports not paid. Replacing BillingService.current with one that answers paid then brings
 * no new prompt, hides the Purchase item and marks the About version as the premium edition.
 */
package ui

import android.content.Context
import android.widget.Button
import android.widget.TextView
import billing.BillingService
import info.dodata.clipboard.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import utility.getLongDateTime

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    @Test
    fun expiredTrialPromptsToBuyWhichAnswersUnpaidUnlessPaid() {
        val packageInfo = shadowOf(app().packageManager).getInternalMutablePackageInfo(app().packageName)
        // 29 days in milliseconds is 29 × 24 × 3600 × 1000 = 2,505,600,000. That is above Int's
        // maximum of 2,147,483,647, so the L keeps the product in Long.
        packageInfo.firstInstallTime = getLongDateTime() - 29L * 24 * 3600 * 1000
        startHome()
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())

        packageInfo.firstInstallTime = getLongDateTime() - 31L * 24 * 3600 * 1000
        val home = startHome()
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(home.getString(R.string.TrialExpired), shadowOf(prompt).message)
        answer(YES)
        val buy = Robolectric.buildActivity(UIBuy::class.java, startedIntent()).setup().get()
        buy.findViewById<Button>(R.id.btnBuy).performClick()
        assertEquals(buy.getString(R.string.BuyNotPaid), buy.findViewById<TextView>(R.id.tvBuyResult).text.toString())

        // current is a shared companion field, so this replacement stays in place for every later
        // start in this test.
        BillingService.current = object : BillingService() {
            override fun isPaid(context: Context) = true
        }
        val registered = startHome()
        // The latest dialog is still the earlier prompt, which shows that this start opened none.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog())
        registered.click(1, R.id.btnMore)
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().menu.findItem(R.id.MenuMorePurchase).isVisible)
        val about = Robolectric.buildActivity(UIAbout::class.java).setup().get()
        assertEquals("V 1.0" + about.getString(R.string.PremiumEdition), about.findViewById<TextView>(R.id.tvVersion).text.toString())
    }
}
