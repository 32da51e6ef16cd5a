/*
 * Opens the More menu on each tab and checks its items. Share sends the whole export, Recommend
 * sends text containing the package name, and Setting, Purchase and About start their own screens.
 * Exit, chosen last on the My tab, finishes home.
 */
package ui

import bll.RecordHandler
import info.dodata.clipboard.R
import model.ESortBy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class MoreMenuTest {
    @Test
    fun moreMenuOfBothTabs() {
        val home = startHome()
        // The DateDesc export is the expected share text; it is first checked to hold both second
        // samples, so the equality below is not comparing empty texts.
        val all = RecordHandler().exportRecord(home, ESortBy.DateDesc)
        assertTrue(all.contains(home.getString(R.string.ClipboardRecord2)) && all.contains(home.getString(R.string.MyRecord2)))
        for (tab in 0..1) {
            home.click(tab, R.id.btnMore)
            assertTrue(ShadowPopupMenu.getLatestPopupMenu().menu.findItem(R.id.MenuMorePurchase).isVisible)
            choose(R.id.MenuMoreShare)
            assertEquals(all, sharedText())
            // The popup closes after each choice, so it is opened again before every item.
            home.click(tab, R.id.btnMore)
            choose(R.id.MenuMoreRecommend)
            assertTrue(sharedText().contains(home.packageName))
            for ((item, screen) in listOf(R.id.MenuMoreSetting to UIPreference::class, R.id.MenuMorePurchase to UIBuy::class,
                                          R.id.MenuMoreAbout to UIAbout::class)) {
                home.click(tab, R.id.btnMore)
                choose(item)
                // startedIntent() is read right after each choice, so its component names the
                // screen that item opened.
                assertEquals(screen.java.name, startedIntent()!!.component!!.className)
            }
        }
        // Exit comes last because it finishes home, and no taps are checked after it.
        home.click(1, R.id.btnMore)
        choose(R.id.MenuMoreExit)
        assertTrue(home.isFinishing)
    }
}
