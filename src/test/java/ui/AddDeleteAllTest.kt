/*
 * Adds records through each tab's add dialog and runs delete-all on both tabs, answering every
 * dialog through the Home helpers.
 */
package ui

import android.support.v4.view.ViewPager
import info.dodata.clipboard.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AddDeleteAllTest {
    @Test
    fun addOnBothTabsAndDeleteAllButFavourites() {
        val home = startHome()
        val (clip1, my1, my2) = listOf(R.string.ClipboardRecord1, R.string.MyRecord1, R.string.MyRecord2).map { home.getString(it) }

        home.click(1, R.id.btnAdd)
        // Blank input is answered first and adds no row, as the next check shows.
        answer(YES, "  ")
        home.click(1, R.id.btnAdd)
        answer(YES, "added")
        assertEquals(listOf(my1, "added", my2), home.rows(1))

        home.click(0, R.id.btnAdd)
        // The add button of the Clipboard tab switches the pager to the My tab, where the new
        // record lands.
        assertEquals(1, home.findViewById<ViewPager>(R.id.container).currentItem)
        answer(YES, "from clipboard tab")
        assertEquals(listOf(my1, "from clipboard tab", "added", my2), home.rows(1))

        home.click(1, R.id.btnDelete)
        answer(NO)
        assertEquals(4, home.rows(1).size)
        home.click(1, R.id.btnDelete)
        answer(YES)
        // The one row left in each tab is the one delete-all spares, a favourite by the test's
        // name.
        assertEquals(listOf(my1), home.rows(1))
        home.click(0, R.id.btnDelete)
        answer(YES)
        assertEquals(listOf(clip1), home.rows(0))
    }
}
