/*
 * Sets the system clipboard from the test and checks what the Clipboard tab stores. Plain text is
 * trimmed and kept once, blank and non-text clips add nothing, and the row count stays within the
 * max with the favourite kept.
 */
package ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import info.dodata.clipboard.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CaptureTest {
    @Test
    fun newPlainTextIsTrimmedStoredOnceAndEachTabKeepsMaxRecordCount() {
        val home = startHome()
        val favourite = home.getString(R.string.ClipboardRecord1)
        val clipboard = home.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // idle lets the clip listener run, and later spaces records a second apart so that their
        // order by date is fixed.
        fun copy(clip: ClipData) = clipboard.setPrimaryClip(clip).also { idle(); later() }

        copy(ClipData.newPlainText("text", "  first  "))
        copy(ClipData.newPlainText("text", "first"))
        copy(ClipData.newPlainText("text", "   "))
        copy(ClipData.newIntent("intent", Intent(Intent.ACTION_VIEW)))
        assertEquals(listOf(favourite, "first", home.getString(R.string.ClipboardRecord2)), home.rows(0))

        setPreference(R.string.MaxRecordCountName, 3)
        copy(ClipData.newPlainText("text", "second"))
        copy(ClipData.newPlainText("text", "third"))
        assertEquals(listOf(favourite, "third", "second"), home.rows(0))
        // The My tab keeps its two rows, which the limit of three leaves alone.
        assertEquals(2, home.rows(1).size)
    }
}
