/*
 * Drives RecordHandler against the test database in one scenario. It covers favourite and
 * protected flags, cleaning that spares protected rows, trimming to the max record count, and the
 * string helpers for category names, flags and dates.
 */
package bll

import info.dodata.clipboard.R
import java.text.DateFormat
import model.ECategory
import model.ESortBy
import model.MRecord
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ui.app
import ui.later
import ui.setPreference
import utility.getLongDateTime
import utility.toBooleanString
import utility.toDateString

@RunWith(RobolectricTestRunner::class)
class RecordHandlerTest {
    @Test
    fun protectFavouriteCleanTrimCategoryMaxIdAndStrings() {
        val handler = RecordHandler()
        // later() before each add gives every record a later date than the one before, which the
        // DateDesc order in contents relies on.
        fun add(text: String, category: ECategory = ECategory.My, favourite: Long = 0): Long {
            later()
            return handler.addRecord(MRecord(0, category.ordinal.toLong(), text, favourite, 0, getLongDateTime()), app())
        }
        fun contents(category: ECategory) = handler.listAllRecord(ESortBy.DateDesc, category).map { it.content }

        val kept = add("kept")
        val gone = add("gone", ECategory.Clipboard)
        assertEquals(gone, handler.getMaxID())
        handler.setIsFavorite(gone, true)
        assertEquals(1L, handler.getRecordByID(gone)!!.isFavorite)
        handler.setIsProtected(kept, true)
        handler.cleanAllExceptProtected()
        assertEquals(listOf<String>(), contents(ECategory.Clipboard))
        assertEquals(listOf("kept"), contents(ECategory.My))

        // Each tab keeps Max record count rows: favourites, then protected, then the newest.
        setPreference(R.string.MaxRecordCountName, 3)
        add("old favourite", favourite = 1)
        listOf("a", "b", "c").forEach { add(it) }
        // With a max of 3, My holds kept, old favourite, a, b and c. The favourite and the
        // protected kept stay, which leaves one place for c, the newest.
        assertEquals(listOf("old favourite", "c", "kept"), contents(ECategory.My))

        assertEquals(listOf("Clipboard", "My"), listOf(0L, 1L).map { handler.getCategoryName(app(), it) })
        assertEquals(listOf("No", "Yes", "Yes"), listOf(0L, 1L, -1L).map { it.toBooleanString(app()) })
        val now = getLongDateTime()
        // The short date-time format drops seconds, so parsing the string back gives now rounded
        // down to the minute.
        assertEquals(now - now % 60000, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).parse(now.toDateString())!!.time)
    }
}
