package ui

import android.content.Context
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import info.dodata.clipboard.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

/** Starts UIHome as the launcher does and lets its tabs lay out their rows. */
fun startHome(): UIHome = Robolectric.buildActivity(UIHome::class.java).setup().get().also { idle() }

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The views that the app shows over other apps. */
fun UIHome.floatViews(): List<ImageView> =
        Shadow.extract<ShadowWindowManagerImpl>(applicationContext.getSystemService(Context.WINDOW_SERVICE))
                .views.filterIsInstance<ImageView>()

/** The record list of tab 0 (Clipboard) or 1 (My), laid out. */
fun UIHome.list(tab: Int): RecyclerView {
    idle()
    val list = supportFragmentManager.fragments.first { it is UITabClipboard == (tab == 0) }.view!!
            .findViewById<RecyclerView>(R.id.mRecyclerView)
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                 View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 480, 1600)
    return list
}

/** The texts of the rows that tab 0 or 1 shows, top first. */
fun UIHome.rows(tab: Int): List<String> = list(tab).let { list ->
    (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvSubject).text.toString() }
}
