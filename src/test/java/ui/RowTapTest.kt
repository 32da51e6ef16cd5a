/*
 * Checks that tapping a row's subject copies its text and shows it in a toast with the copy
 * suffix. The app moves to the back only once the IsMinWindow preference is true.
 */
package ui

import info.dodata.clipboard.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RowTapTest {
    @Test
    fun rowTapCopiesWithToastAndMinimisesWhenSet() {
        val home = startHome()
        val text = home.getString(R.string.MyRecord2)
        home.click(1, R.id.tvSubject, row = 1)
        assertEquals(text, clipboardText())
        assertEquals(text + home.getString(R.string.CopyToClipboardAdditionInfo), ShadowToast.getTextOfLatestToast())
        assertFalse(shadowOf(home).isTaskMovedToBack)

        // Home is not restarted after this, yet the next tap moves the task to the back.
        setPreference(R.string.IsMinWindowName, true)
        home.click(0, R.id.tvSubject, row = 1)
        assertEquals(home.getString(R.string.ClipboardRecord2), clipboardText())
        assertTrue(shadowOf(home).isTaskMovedToBack)
    }
}
