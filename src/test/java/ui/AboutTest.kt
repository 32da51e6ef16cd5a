/*
 * Opens About from the More menu of the Clipboard tab, then checks the version text, the feedback
 * mail intent and the return button.
 */
package ui

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import info.dodata.clipboard.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AboutTest {
    @Test
    fun aboutShowsFreeVersionSendsFeedbackAndReturns() {
        val home = startHome()
        home.click(0, R.id.btnMore)
        choose(R.id.MenuMoreAbout)
        // The About activity is built from the intent the menu started, because Robolectric
        // records starts without launching them.
        val about = Robolectric.buildActivity(UIAbout::class.java, startedIntent()).setup().get()
        assertEquals("V 1.0" + about.getString(R.string.FreeVersion, "30"), about.findViewById<TextView>(R.id.tvVersion).text.toString())

        about.findViewById<TextView>(R.id.tvFeedBack).performClick()
        // The feedback intent is wrapped in a chooser, so the mail intent sits in its
        // EXTRA_INTENT.
        val mail = startedIntent()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto:" + about.getString(R.string.FeedbackEmail), mail.data.toString())

        about.findViewById<Button>(R.id.btnReturn).performClick()
        assertTrue(about.isFinishing)
    }
}
