/*
 * Runs the settings screen from home's More menu. It checks each list preference's summary, checks
 * that a new sort order reaches home through the activity result, and checks that a new window
 * scale asks to restart. Changes go through each preference's own change listener, as a user's
 * pick would, and the value is stored only when that listener accepts it. The clipboard is primed
 * with "zulu" so that the sort change has a row to move.
 */
package ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.preference.ListPreference
import android.preference.PreferenceFragment
import android.widget.Button
import bll.getWindowScale
import info.dodata.clipboard.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreferenceTest {
    @Test
    fun settingsShowAndKeepValuesReturnRefreshesAndWindowScaleRestarts() {
        val home = startHome()
        (home.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("text", "zulu"))
        val (clip1, clip2) = listOf(R.string.ClipboardRecord1, R.string.ClipboardRecord2).map { home.getString(it) }
        // With the default newest-first order, zulu lands between the two samples, so a name sort
        // has to move it.
        assertEquals(listOf(clip1, "zulu", clip2), home.rows(0))

        fun openSettings(): UIPreference {
            home.click(0, R.id.btnMore)
            choose(R.id.MenuMoreSetting)
            // The intent home started is turned into a running UIPreference by Robolectric; idle()
            // is run after setup, before any preference is read.
            return Robolectric.buildActivity(UIPreference::class.java, shadowOf(home).peekNextStartedActivityForResult().intent)
                    .setup().get().also { idle() }
        }
        fun UIPreference.list(name: Int) =
                (fragmentManager.findFragmentById(R.id.content) as PreferenceFragment).findPreference(getString(name)) as ListPreference
        // The listener decides, and only a true answer stores the value, so a rejected value would
        // leave the summary unchanged.
        fun UIPreference.choose(name: Int, value: String) = list(name).let { if (it.onPreferenceChangeListener.onPreferenceChange(it, value)) it.value = value }

        val settings = openSettings()
        val names = listOf(R.string.SortByPreferenceName, R.string.WindowScaleName, R.string.MaxRecordCountName)
        // Defaults are newest first by date, a window scale of 90 and 50 records.
        assertEquals(listOf("Date, newest first", "90", "50"), names.map { settings.list(it).summary })
        settings.choose(R.string.SortByPreferenceName, "3")
        assertEquals("Name, A to Z", settings.list(R.string.SortByPreferenceName).summary)
        settings.findViewById<Button>(R.id.btnReturn).performClick()
        // Return finishes with RESULT_OK, but home only sees that once the result is handed back
        // below.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        assertTrue(settings.isFinishing)
        // Robolectric does not pass results between activities on its own, so the recorded start
        // intent and RESULT_OK are fed to home, which must then show the new order.
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        // Name, A to Z: zulu now comes after both samples.
        assertEquals(listOf(clip1, clip2, "zulu"), home.rows(0))

        val scale = openSettings()
        scale.choose(R.string.WindowScaleName, "60")
        assertEquals("60", scale.list(R.string.WindowScaleName).summary)
        // The scale is saved as soon as it is chosen, before Return, since getWindowScale already
        // reads 60.
        assertEquals(60, getWindowScale(home))
        scale.findViewById<Button>(R.id.btnReturn).performClick()
        assertEquals(home.getString(R.string.PreferenceWindowScalePrompt), shadowOf(dialog() as android.app.AlertDialog).message)
        answer(YES)
        val restart = startedIntent()!!
        assertEquals(UIHome::class.java.name, restart.component!!.className)
        // Only these two flag bits are compared, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, restart.flags and (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
