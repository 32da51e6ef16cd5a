package ui

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import info.dodata.clipboard.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowWindowManagerImpl

/** Starts UIHome as the launcher does and lets its tabs lay out their rows. */
fun startHome(): UIHome = Robolectric.buildActivity(UIHome::class.java).setup().get().also { idle() }

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lets a second pass, so that records stored next get a later date. */
fun later() = SystemClock.sleep(1000)

fun app(): Context = RuntimeEnvironment.getApplication()

fun setPreference(name: Int, value: Any) = PreferenceManager.getDefaultSharedPreferences(app()).edit().apply {
    if (value is Boolean) putBoolean(app().getString(name), value) else putString(app().getString(name), value.toString())
}.commit()

fun clipboardText() = (app().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

/** The activity that the app started last, or null. */
fun startedIntent(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** The text that a chooser started last shares. */
fun sharedText(): String = startedIntent()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!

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

/** Clicks the view [id] of a tab's row, or of the tab itself when [row] is null. */
fun UIHome.click(tab: Int, id: Int, row: Int? = null) {
    val parent = if (row == null) supportFragmentManager.fragments.first { it is UITabClipboard == (tab == 0) }.view!!
                 else list(tab).getChildAt(row)
    parent.findViewById<View>(id).performClick()
    idle()
}

/** Chooses the item [id] of the popup menu shown last. */
fun choose(id: Int) {
    val popup = ShadowPopupMenu.getLatestPopupMenu()
    shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id))
    idle()
}

/** The dialog shown last. */
fun dialog(): Dialog = ShadowDialog.getLatestDialog()

/** Types [text] into the edit dialog shown last, if any, and taps its button [which]. */
fun answer(which: Int, text: String? = null) {
    val dialog = dialog()
    text?.let { dialog.findViewById<TextView>(R.id.editText).text = it }
    val button: Button = if (dialog is android.app.AlertDialog) dialog.getButton(which)
                         else (dialog as android.support.v7.app.AlertDialog).getButton(which)
    button.performClick()
    idle()
}

const val YES = DialogInterface.BUTTON_POSITIVE
const val NO = DialogInterface.BUTTON_NEGATIVE
