/*
 * Checks that both home tabs list records in the order the sort preference picks, with the first
 * sample record (ClipboardRecord1 or MyRecord1) on top in every order. Four records are added, two
 * per category. Then, for each ESortBy value, the preference is set, home is restarted, and each
 * tab's rows are compared with the expected list.
 */
package ui

import bll.RecordHandler
import info.dodata.clipboard.R
import model.ECategory
import model.ESortBy
import model.MRecord
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import utility.getLongDateTime

@RunWith(RobolectricTestRunner::class)
class ListsTest {
    @Test
    fun bothTabsListInTheSortByOrderFavouritesFirst() {
        startHome()
        for ((category, text) in listOf(ECategory.Clipboard to "zulu", ECategory.My to "zeta", ECategory.Clipboard to "Bravo", ECategory.My to "Beta")) {
            later()
            // Category goes in by its ordinal, so the Clipboard and My texts land on separate
            // tabs. The date is read after each later() call, and the DateAsc expectation below
            // relies on dates following insertion order.
            RecordHandler().addRecord(MRecord(0, category.ordinal.toLong(), text, 0, 0, getLongDateTime()), app())
        }
        // Built oldest first: the second sample, then the added texts, so reversed() gives
        // DateDesc. Name orders use plain String order, where capitals sort before lower case:
        // sorted() of [ClipboardRecord2, zulu, Bravo] puts Bravo before zulu.
        val clipboard = listOf(app().getString(R.string.ClipboardRecord2), "zulu", "Bravo")
        val my = listOf(app().getString(R.string.MyRecord2), "zeta", "Beta")
        val expected = mapOf(
                ESortBy.DateDesc to (clipboard.reversed() to my.reversed()),
                ESortBy.DateAsc to (clipboard to my),
                ESortBy.NameDesc to (clipboard.sortedDescending() to my.sortedDescending()),
                ESortBy.NameAsc to (clipboard.sorted() to my.sorted()))
        for ((sortBy, lists) in expected) {
            setPreference(R.string.SortByPreferenceName, sortBy.ordinal)
            val home = startHome()
            // The sort name is the assertion message, so a failure shows which order broke.
            assertEquals(sortBy.name, listOf(app().getString(R.string.ClipboardRecord1)) + lists.first, home.rows(0))
            assertEquals(sortBy.name, listOf(app().getString(R.string.MyRecord1)) + lists.second, home.rows(1))
        }
    }
}
