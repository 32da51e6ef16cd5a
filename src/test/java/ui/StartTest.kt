/*
 * Checks what a first start of home shows: two tabs named Clipboard and My with two sample records
 * each, the first of each marked favourite, and a window at 90 percent of the display. It also
 * checks for one notification, the overlay permission request followed by one float view once that
 * is granted, and the trial prompt.
 */
package ui

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.support.design.widget.TabLayout
import android.graphics.Point
import bll.RecordHandler
import info.dodata.clipboard.R
import model.ECategory
import model.ESortBy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun homeOpensWithTabsSampleRecordsIconFloatViewAndTrialPrompt() {
        val home = startHome()

        val tabs = home.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Clipboard", "My"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(listOf(home.getString(R.string.ClipboardRecord1), home.getString(R.string.ClipboardRecord2)), home.rows(0))
        assertEquals(listOf(home.getString(R.string.MyRecord1), home.getString(R.string.MyRecord2)), home.rows(1))
        for (category in ECategory.values()) {
            // Read newest first, isFavorite is 1 for the first sample and 0 for the second in each
            // category.
            assertEquals(listOf(1L, 0L), RecordHandler().listAllRecord(ESortBy.DateDesc, category).map { it.isFavorite })
        }

        val size = Point().also { home.windowManager.defaultDisplay.getSize(it) }
        // 90 is the default window scale that PreferenceTest sees. A display 480 wide gives 480 *
        // 90 / 100 = 432; multiplying before dividing keeps integer division from dropping the
        // percentage to 0.
        assertEquals(size.x * 90 / 100, home.window.attributes.width)
        assertEquals(size.y * 90 / 100, home.window.attributes.height)

        val notifications = shadowOf(home.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals(1, notifications.allNotifications.size)

        // No overlay permission yet: its screen opens, and the float view shows once it is granted.
        val permission = shadowOf(home).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, permission.intent.action)
        ShadowSettings.setCanDrawOverlays(true)
        // The result code 0 is RESULT_CANCELED, yet one float view appears, so the overlay
        // permission set just above is what the check depends on.
        shadowOf(home).receiveResult(permission.intent, 0, Intent())
        assertEquals(1, home.floatViews().size)

        // The trial has run out: the prompt offers to buy.
        assertEquals(home.getString(R.string.TrialExpired), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }
}
