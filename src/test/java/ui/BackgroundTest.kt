/*
 * Follows one UIHome through the float view, the minimise buttons, tab selection and the
 * notification icon. Overlay permission is granted first so that the float view is shown. Touches
 * go straight to that view, and the looper is idled after each one. The final counts show that
 * destroying the first home removes one float view and the notification.
 */
package ui

import android.app.NotificationManager
import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.WindowManager
import bll.RecordHandler
import info.dodata.clipboard.R
import model.ECategory
import model.MRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import utility.getLongDateTime

@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    @Test
    fun minButtonsTabsFloatViewAndNotificationIcon() {
        ShadowSettings.setCanDrawOverlays(true)
        val controller = Robolectric.buildActivity(UIHome::class.java).setup()
        val home = controller.get()
        idle()

        // A tap on the float view sends the app back and brings it forth; a drag moves the view and keeps its place.
        val floatView = home.floatViews().single()
        fun touch(action: Int, x: Float, y: Float) =
                floatView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0)).also { idle() }
        touch(MotionEvent.ACTION_DOWN, 0f, 0f)
        // A DOWN and UP at the same point stay within the touch slop, so they count as a tap.
        touch(MotionEvent.ACTION_UP, 0f, 0f)
        assertTrue(shadowOf(home).isTaskMovedToBack)
        // Once the activity is stopped, the same tap starts UIHome, as checked next.
        controller.pause().stop()
        touch(MotionEvent.ACTION_DOWN, 0f, 0f)
        touch(MotionEvent.ACTION_UP, 0f, 0f)
        assertEquals(UIHome::class.java.name, startedIntent()!!.component!!.className)
        controller.start().resume()
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        // The move of 100 by 200 pixels passes the slop, so the view follows it. Its place,
        // (150,250), is stored and read back by the next home.
        touch(MotionEvent.ACTION_MOVE, 110f, 210f)
        touch(MotionEvent.ACTION_UP, 110f, 210f)
        val second = startHome()
        val place = second.floatViews().last().layoutParams as WindowManager.LayoutParams
        assertEquals(listOf(150, 250), listOf(place.x, place.y))

        second.click(1, R.id.btnMin)
        assertTrue(shadowOf(second).isTaskMovedToBack)
        val third = startHome()
        third.click(0, R.id.btnMin)
        assertTrue(shadowOf(third).isTaskMovedToBack)

        // Choosing the My tab shows what was stored meanwhile; swiping moves the tabs along.
        RecordHandler().addRecord(MRecord(0, ECategory.My.ordinal.toLong(), "meanwhile", 0, 0, getLongDateTime()), home)
        // The record was stored without the list knowing, so only selecting the tab makes it show.
        val tabs = home.findViewById<TabLayout>(R.id.tabs)
        tabs.getTabAt(1)!!.select()
        assertTrue(home.rows(1).contains("meanwhile"))
        home.findViewById<ViewPager>(R.id.container).currentItem = 0
        assertEquals(0, tabs.selectedTabPosition)

        val notifications = shadowOf(home.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The notification's tap intent, read from its PendingIntent, has to open UIHome.
        val opens = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
        assertEquals(UIHome::class.java.name, opens.component!!.className)
        controller.pause().stop().destroy()
        assertEquals(2, home.floatViews().size)
        assertEquals(0, notifications.allNotifications.size)
    }
}
