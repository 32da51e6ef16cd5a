/*
 * Shows the clipboard history as a list and records new plain-text copies while the fragment
 * lives. onCreateView keeps the view's context in mContext, and every later method uses it.
 * onViewCreated registers a primary-clip listener, sets the list's layout manager, attaches a
 * fresh adapter and wires the four buttons. Each copied text is trimmed and, if non-empty, stored
 * as a Clipboard-category record, after which the adapter is rebuilt. The listener stays
 * registered until onDestroy removes it.
 */
package ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupMenu

import bll.ClipboardAdapter
import bll.RecordHandler
import bll.setAsBackgroundSendBroadcast

import info.dodata.clipboard.R

import model.ECategory
import model.ESortBy
import model.MRecord

import org.jetbrains.anko.alert
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.noButton
import org.jetbrains.anko.yesButton

import utility.PreferenceTool
import utility.getInteger
import utility.getLongDateTime
import utility.isRegistered
import utility.recommendAPP
import utility.shareInfo

class UITabClipboard : Fragment() {
    /**
     * Set only in onCreateView, so it must not be read before the view is inflated.
     */
    internal lateinit var mContext: Context
    private lateinit var mClipboardManager: ClipboardManager
    private lateinit var mClipboardAdapter: ClipboardAdapter

    // Provide callback for when changed.
    private val aPrimaryClipChangedListener = ClipboardManager.OnPrimaryClipChangedListener {
        // Only plain-text clips are handled, and only the first item of a clip is read; other MIME
        // types are ignored.
        if (mClipboardManager.hasPrimaryClip()
                && mClipboardManager.primaryClipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            val clipData = mClipboardManager.primaryClip
            val item: ClipData.Item = clipData.getItemAt(0)
            val pasteData: String = item.text.toString()
            // Trimming lets a whitespace-only copy become empty, so addClipboardRecord drops it;
            // for example "  hi \n" is stored as "hi".
            val newPasteData = pasteData.trim()

            //add the clipboard data to  database.
            addClipboardRecord(newPasteData)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.layout_tab_clipboard, container, false)
        mContext = rootView.context
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mClipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        mClipboardManager.addPrimaryClipChangedListener(aPrimaryClipChangedListener)
        // The layout manager is set before refreshRecord attaches the adapter, so the list has
        // both once the view is created.
        this.getView()!!.findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)

        //load record list
        refreshRecord()
        setControl(rootView = view)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The request code comes from the same integer resource that openPreferenceActivity
        // passes. The list is rebuilt only when the preference screen returns RESULT_OK.
        if (requestCode == mContext.getInteger(R.integer.PreferenceActivityResult)) {
            if (resultCode == Activity.RESULT_OK) {
                refreshRecord()
            }
        }
    }

    private fun setControl(rootView: View) {
        this.getView()!!.findViewById<ImageButton>(R.id.btnAdd).setOnClickListener {
            // Assumes the fragment's root view sits directly in a ViewPager; any other parent
            // makes this cast throw. It moves to page 1 with smooth scrolling, then sends a local
            // broadcast whose action is a string resource.
            val parent = rootView.parent as ViewPager
            parent.setCurrentItem(1, true)
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent(mContext.getString(R.string.FilterForAddMyRecord)))
        }
        this.getView()!!.findViewById<ImageButton>(R.id.btnDelete).setOnClickListener {
            val message = getString(R.string.DialogDeleteContent)
            mContext.alert(message = message, title = getString(R.string.DialogDeleteTitle)) {
                yesButton {
                    // Runs only after the user confirms. Favorite Clipboard records are kept, and
                    // the list is rebuilt so deleted rows disappear at once.
                    RecordHandler().cleanAllExceptFavorite(ECategory.Clipboard)
                    refreshRecord()
                }
                noButton { }
            }.show()
        }
        this.getView()!!.findViewById<ImageButton>(R.id.btnMore).setOnClickListener {
            showPopup(it, mContext)
        }
        this.getView()!!.findViewById<ImageButton>(R.id.btnMin).setOnClickListener {
            setAsBackgroundSendBroadcast(mContext)
        }
    }

    private fun openPreferenceActivity() {
        val intent = Intent(mContext, UIPreference::class.java)
        startActivityForResult(intent, mContext.getInteger(R.integer.PreferenceActivityResult))
    }

    private fun showPopup(v: View, context: Context) {
        val popup = PopupMenu(context, v)

        popup.inflate(R.menu.menu_more)

        val purchaseMenu = popup.menu.findItem(R.id.MenuMorePurchase)
        // The purchase entry is shown only while isRegistered returns false.
        purchaseMenu.isVisible = !isRegistered(context)

        popup.setOnMenuItemClickListener { item ->
            handlePopupMenu(item, context)
        }
        popup.show()
    }

    /**
     * Returns whether the click counts as handled. The purchase entry returns false even though it
     * has already started UIBuy.
     */
    private fun handlePopupMenu(item: MenuItem, context: Context): Boolean {
        return when (item.itemId) {
            R.id.MenuMoreAbout -> {
                val intent = context.intentFor<UIAbout>()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                true
            }
            R.id.MenuMorePurchase -> {
                val intent = context.intentFor<UIBuy>()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                false
            }
            R.id.MenuMoreRecommend -> {
                recommendAPP(context)
                true
            }
            R.id.MenuMoreShare -> {
                // The sort order is held as the string form of an ESortBy ordinal, defaulting to
                // DateDesc's. For example, "0" selects ESortBy.values()[0].
                val index: String by PreferenceTool(context, context.getString(R.string.SortByPreferenceName), ESortBy.DateDesc.ordinal.toString())
                val mRecordList = RecordHandler().exportRecord(context, ESortBy.values()[index.toInt()])
                shareInfo(context, getString(R.string.ShareAllRecordTitle), mRecordList)
                true
            }
            R.id.MenuMoreSetting -> {
                openPreferenceActivity()
                true
            }
            R.id.MenuMoreExit -> {
                // When the fragment is not attached, activity is null and nothing happens.
                activity?.finish()
                true
            }
            else -> false
        }
    }

    override fun onDestroy() {
        // Removes the listener added in onViewCreated, so later copies no longer reach
        // addClipboardRecord.
        mClipboardManager.removePrimaryClipChangedListener(aPrimaryClipChangedListener)
        super.onDestroy()
    }

    /*
    internal function
     */
    internal fun refreshRecord() {
        // Each refresh builds a new adapter and swaps it in instead of updating the current one.
        // It needs the view, so it must run after onViewCreated.
        mClipboardAdapter = ClipboardAdapter(mContext)
        this.getView()!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mClipboardAdapter
    }

    private fun addClipboardRecord(pasteData: String) {
        if (pasteData.isNotEmpty()) {
            // The category field takes the Clipboard ordinal widened to Long, and the time comes
            // from getLongDateTime.
            val mRecord = MRecord(10, ECategory.Clipboard.ordinal.toLong(), pasteData, 0, 0, getLongDateTime())
            RecordHandler().addRecord(mRecord, mContext)
            // The record is stored before the rebuild so the new adapter can include it.
            refreshRecord()
        }
    }
}
