package ui

import android.support.design.widget.TabLayout
import info.dodata.clipboard.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the app under Robolectric and prints what its home screen shows (README: start command). */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val home = startHome()
        val tabs = home.findViewById<TabLayout>(R.id.tabs)
        for (tab in 0 until tabs.tabCount) {
            println("[${tabs.getTabAt(tab)!!.text}]")
            home.rows(tab).forEach { println("  $it") }
        }
    }
}
