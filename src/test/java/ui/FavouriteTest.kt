/*
 * Checks that a row's star toggles the stored favourite flag, redraws both tabs and reorders the
 * My tab under the NameAsc sort.
 */
package ui

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import bll.RecordHandler
import info.dodata.clipboard.R
import model.ECategory
import model.ESortBy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavouriteTest {
    @Test
    fun starTogglesTheFlagAndRedrawsTheList() {
        setPreference(R.string.SortByPreferenceName, ESortBy.NameAsc.ordinal)
        val home = startHome()
        // The two star images are told apart by the top-left pixel of their bitmaps, so no
        // resource comparison is needed.
        fun star(tab: Int, row: Int) =
                ((home.list(tab).getChildAt(row).findViewById<ImageView>(R.id.imageViewFavorite).drawable as BitmapDrawable).bitmap.getPixel(0, 0))
        val yes = star(1, 0)
        val no = star(1, 1)
        assertNotEquals(yes, no)
        val (favourite, other) = listOf(R.string.MyRecord1, R.string.MyRecord2).map { home.getString(it) }

        home.click(1, R.id.imageViewFavorite, row = 0)
        // Unstarring moves the row below other, which shows that starred rows come ahead of name
        // order.
        assertEquals(listOf(other, favourite), home.rows(1))
        assertEquals(listOf(no, no), listOf(star(1, 0), star(1, 1)))

        home.click(0, R.id.imageViewFavorite, row = 1)
        assertEquals(listOf(1L, 1L), RecordHandler().listAllRecord(ESortBy.NameAsc, ECategory.Clipboard).map { it.isFavorite })
        assertEquals(listOf(yes, yes), listOf(star(0, 0), star(0, 1)))
    }
}
