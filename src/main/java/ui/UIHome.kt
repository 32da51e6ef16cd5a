/*
 * Main activity that sizes its window as a percentage of the display and hosts a two-tab pager.
 * Except on API 23, it shows a notification icon that onDestroy clears under the same condition.
 * It shows the float view once overlay permission exists, otherwise it requests the permission and
 * retries in onActivityResult. It then registers a local receiver for two background actions,
 * seeds sample records on first run and calls promptBuyWhenExpired. onResume and onStop update the
 * background flag; on API 23 the receiver hides the window and onStart shows it again.
 */
package ui

import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import bll.RecordHandler
import bll.getWindowScale
import bll.setIsBackgroundWindow
import info.dodata.clipboard.R
import kotlinx.android.synthetic.main.layout_home.*
import model.ECategory
import model.MRecord
import utility.clearNotifyIcon
import utility.displayNotifyIcon
import utility.getInteger
import utility.getLongDateTime
import utility.isFirstRun
import utility.logError
import utility.promptBuyWhenExpired

class UIHome : AppCompatActivity() {

    private lateinit var mContext : Context

    private lateinit var mSectionsPagerAdapter : SectionsPagerAdapter
    /**
     * Created in onCreate before the permission check; onActivityResult and onDestroy both use it,
     * so it must exist before either can run.
     */
    private lateinit var mFloatViewManager : UIFloatViewManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_home)

        mContext = this

        setMainWindow()
        setTab()

        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            displayNotifyIcon(this, Intent(mContext, UIHome::class.java))
        }

        mFloatViewManager = UIFloatViewManager(this)
        // When permission is missing, checkDrawOverlayPermission opens the settings screen and
        // returns false; the float view is then shown from onActivityResult.
        if (checkDrawOverlayPermission()) {
            mFloatViewManager.showFloatView()
        }

        val filter = IntentFilter()
        filter.addAction(getString(R.string.FilterForConvertToBackground))
        filter.addAction(getString(R.string.FilterForBackgroundForAPI23))
        // One receiver handles both actions; it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, filter)

        addRecordsForFirstRun()

        promptBuyWhenExpired(this)
    }

    override fun onStart() {
        super.onStart()
        // On API 23 the receiver hides the window with setVisible(false) instead of sending the
        // task back, so visibility is restored here.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            setVisible(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is false while resumed and true from onStop on.
        setIsBackgroundWindow(mContext, false)
    }

    override fun onStop() {
        setIsBackgroundWindow(mContext, true)
        super.onStop()
    }

    override fun onDestroy() {
        logError("Will Destroy")
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            clearNotifyIcon(this)
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver)
        // Called whether or not showFloatView ever ran.
        mFloatViewManager.dismissFloatView()
        super.onDestroy()
    }

    /**
     * Sample records are added on first run only. mr2 and mr4 copy every field of mr1 and mr3
     * except content, isFavorite (set to 0) and createdDate. The category is stored as the enum ordinal, so
     * reordering ECategory changes the meaning of stored rows.
     */
    fun addRecordsForFirstRun() {
        if (isFirstRun(mContext)) {
            val textClipboard1 = getString(R.string.ClipboardRecord1)
            val textClipboard2 = getString(R.string.ClipboardRecord2)
            val textMy1 = getString(R.string.MyRecord1)
            val textMy2 = getString(R.string.MyRecord2)

            val mr1 = MRecord(10, ECategory.Clipboard.ordinal.toLong(), textClipboard1, 1, 0, getLongDateTime())
            val mr2 = mr1.copy(content = textClipboard2, isFavorite = 0, createdDate = getLongDateTime())
            val mr3 = MRecord(10, ECategory.My.ordinal.toLong(), textMy1, 1, 0, getLongDateTime())
            val mr4 = mr3.copy(content = textMy2, isFavorite = 0, createdDate = getLongDateTime())

            // A new RecordHandler is made for each call, and the records are added in the order
            // mr1, mr2, mr3, mr4.
            RecordHandler().addRecord(mr1, mContext)
            RecordHandler().addRecord(mr2, mContext)
            RecordHandler().addRecord(mr3, mContext)
            RecordHandler().addRecord(mr4, mContext)
        }
    }

    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == mContext.getString(R.string.FilterForConvertToBackground)) {
                // The true argument sends the whole task back whether or not this activity is its
                // root.
                moveTaskToBack(true)
            }

            if (intent.action == mContext.getString(R.string.FilterForBackgroundForAPI23)) {
                setVisible(false)
                // Hiding the window does not stop the activity, so onStop would not set the flag;
                // it is set directly here.
                setIsBackgroundWindow(mContext, true)
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code matches the one used in checkDrawOverlayPermission; resultCode is not
        // read, and the permission is queried again instead.
        if (requestCode == getInteger(R.integer.OverlayPermissionActivityResult)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(mContext)) {
                    mFloatViewManager.showFloatView()
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun checkDrawOverlayPermission() : Boolean {
        // Below API 23 no runtime check is made and the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(mContext)) {
                // The package URI points the settings screen at this app's own entry.
                val info = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
                startActivityForResult(info, getInteger(R.integer.OverlayPermissionActivityResult))
                return false
            }
        }

        return true
    }

    private fun setMainWindow() {
        val wm = windowManager
        val disp = wm.defaultDisplay
        val thePoint = Point()
        disp.getSize(thePoint)

        val realWidth = thePoint.x
        val realHeight = thePoint.y

        val lp = window.attributes
        val windowScale = getWindowScale(mContext)
        // Multiplying before dividing keeps integer precision: a width of 1080 and a scale of 80
        // give 86400 / 100 = 864, whereas 80 / 100 would truncate to 0.
        lp.width = realWidth * windowScale / 100
        lp.height = realHeight * windowScale / 100
        // This is a raw 50-pixel offset, not density-scaled; the direction it moves the window
        // depends on the window's gravity.
        lp.y -= 50
        window.attributes = lp
    }

    private fun dp2px(context: Context, dipValue: Float) : Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (dipValue * scale + 0.5f).toInt()
    }

    /**
     * A [FragmentPagerAdapter] that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    inner class SectionsPagerAdapter(fm : FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Positions 0 and 1 must stay in step with getCount; any other position throws.
         */
        override fun getItem(position: Int): Fragment {
            // getItem is called to instantiate the fragment for the given page.
            return when (position) {
                0 -> UITabClipboard()
                1 -> UITabMy()
                else -> throw IllegalArgumentException("Invalid section number")
            }
        }

        override fun getCount(): Int {
            // Show 2 total pages.
            return 2
        }
    }

    private fun setTab() {
        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)
        container.adapter = mSectionsPagerAdapter
        // The two listeners sync pager and tabs in both directions: swiping moves the tab
        // indicator, and selecting a tab moves the pager.
        container.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabs))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                container.currentItem = tab.position
                logError("Tabbed: " + tab.position)

                // Only selecting tab 1 broadcasts the FilterForRefreshMy action locally; tab 0
                // sends nothing.
                when (tab.position) {
                    1 -> {
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent(mContext.getString(R.string.FilterForRefreshMy)))
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }
}
