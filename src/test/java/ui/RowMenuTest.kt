/*
 * Drives each row's popup menu on both tabs: share, copy, edit, delete answered No and then Yes,
 * and move. The edits answered with blank or empty text leave the row in place. The record moved
 * from the Clipboard tab shows up on the My tab.
 */
package ui

import android.support.design.widget.TabLayout
import info.dodata.clipboard.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RowMenuTest {
    @Test
    fun rowMenusShareCopyEditDeleteAndMove() {
        val home = startHome()
        val (clip1, clip2, my1, my2) = listOf(R.string.ClipboardRecord1, R.string.ClipboardRecord2,
                                              R.string.MyRecord1, R.string.MyRecord2).map { home.getString(it) }
        fun menu(tab: Int, row: Int, item: Int) {
            home.click(tab, R.id.imageViewMenu, row)
            choose(item)
        }

        menu(0, 1, R.id.PopupClipboardShare)
        assertEquals(clip2, sharedText())
        menu(0, 0, R.id.PopupClipboardCopy)
        assertEquals(clip1, clipboardText())
        menu(0, 1, R.id.PopupClipboardEdit)
        // A blank edit, then a real one on the same row; after both, row 1 is still there and
        // reads "edited".
        answer(YES, " ")
        menu(0, 1, R.id.PopupClipboardEdit)
        answer(YES, "edited")
        menu(0, 0, R.id.PopupClipboardDelete)
        answer(NO)
        assertEquals(listOf(clip1, "edited"), home.rows(0))
        menu(0, 0, R.id.PopupClipboardDelete)
        answer(YES)
        // After the Yes delete only "edited" is left, so moving row 0 empties the Clipboard tab.
        menu(0, 0, R.id.PopupClipboardMove)
        assertEquals(listOf<String>(), home.rows(0))

        home.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        // The moved record now sits between the two My samples.
        assertEquals(listOf(my1, "edited", my2), home.rows(1))
        menu(1, 2, R.id.PopupMyShare)
        assertEquals(my2, sharedText())
        menu(1, 1, R.id.PopupMyCopy)
        assertEquals("edited", clipboardText())
        menu(1, 1, R.id.PopupMyEdit)
        // An empty edit on row 1; the check below still finds "edited" there.
        answer(YES, "")
        menu(1, 2, R.id.PopupMyEdit)
        answer(YES, "mine")
        menu(1, 1, R.id.PopupMyDelete)
        answer(NO)
        assertEquals(listOf(my1, "edited", "mine"), home.rows(1))
        menu(1, 0, R.id.PopupMyDelete)
        answer(YES)
        // Deleting row 0 shifts the remaining rows up.
        assertEquals(listOf("edited", "mine"), home.rows(1))
    }
}
