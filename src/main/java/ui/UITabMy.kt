/*
 * Shows the user's own clipboard records in a list and lets the user add records, clear them, or
 * open the overflow menu. onCreateView keeps the inflater and a context, and onViewCreated then
 * builds the list, wires the buttons and registers a local broadcast receiver. Adding, clearing or
 * a refresh broadcast all end in refreshRecord, which swaps in a new MyAdapter so the list
 * reloads. The menu handler reads the saved sort order before exporting records to share.
 */
package ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.PopupMenu

import bll.MyAdapter
import bll.RecordHandler
import bll.setAsBackgroundSendBroadcast

import info.dodata.clipboard.R

import model.ECategory
import model.ESortBy
import model.MRecord

import org.jetbrains.anko.alert
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask

import utility.PreferenceTool
import utility.getInteger
import utility.getLongDateTime
import utility.isRegistered
import utility.recommendAPP
import utility.shareInfo

class UITabMy : Fragment() {
    private lateinit var mContext: Context

    /**
     * Kept from onCreateView so the add dialog can inflate its edit layout later.
     */
    private lateinit var mLayoutInflater: LayoutInflater
    private lateinit var mMyAdapter: MyAdapter
    /**
     * Local broadcasts from elsewhere in the app can reload this list or open the add dialog.
     * Actions are compared against string resources, and any other action is ignored.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == mContext.getString(R.string.FilterForRefreshMy)) refreshRecord()
            if (intent.action == mContext.getString(R.string.FilterForAddMyRecord)) addMyRecord()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view= inflater.inflate(R.layout.layout_tab_my, container, false)
        mLayoutInflater = inflater
        // Every later method uses mContext, so nothing may touch it before onCreateView has run.
        mContext = view.context
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The fragment's view is already set here because onCreateView has returned, so the
        // non-null assertion holds.
        val mRecyclerView = this.view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)

        // The list is filled before the buttons are wired and before broadcasts are registered.
        refreshRecord()
        setControl(view)

        // Register Broadcasts
        val filter = IntentFilter()
        filter.addAction(getString(R.string.FilterForAddMyRecord))
        filter.addAction(getString(R.string.FilterForRefreshMy))
        // The receiver is registered here and unregistered in onDestroy, using the same context.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, filter)
    }

    override fun onDestroy() {
        // Unregister Broadcasts
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver)

        super.onDestroy()
    }

    fun refreshRecord() {
        // A new adapter is built on each call rather than updating the old one, so the list always
        // shows what MyAdapter loads at that moment. The call needs the fragment's view and throws
        // if it is null.
        mMyAdapter = MyAdapter(mContext)
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mMyAdapter
    }

    private fun setControl(view: View) {
        this.view!!.findViewById<ImageButton>(R.id.btnAdd).setOnClickListener {
            addMyRecord()
        }
        this.view!!.findViewById<ImageButton>(R.id.btnDelete).setOnClickListener {
            val content = getString(R.string.DialogDeleteContent)
            mContext.alert(content, getString(R.string.DialogDeleteTitle)) {
                positiveButton(android.R.string.yes) {
                    // Removes records of the My category except favorites, then reloads the list
                    // so removed rows disappear.
                    RecordHandler().cleanAllExceptFavorite(ECategory.My)
                    refreshRecord()
                }
                negativeButton(android.R.string.no) { }
            }.show()
        }
        this.view!!.findViewById<ImageButton>(R.id.btnMore).setOnClickListener { v -> showPopup(v, mContext) }
        this.view!!.findViewById<ImageButton>(R.id.btnMin).setOnClickListener { setAsBackgroundSendBroadcast(mContext) }

    }

    private fun addMyRecord() {
        val alert = AlertDialog.Builder(mContext)
        alert.setTitle(mContext.getString(R.string.AddItemTitle))
        val view = mLayoutInflater.inflate(R.layout.alert_dialog_for_edit, null)
        val editText = view.findViewById<EditText>(R.id.editText)
        alert.setView(view)

        alert.setPositiveButton(mContext.getString(R.string.BtnSave)) { dialog, _ ->
            var myString = editText.text.toString()
            // Blank or whitespace-only input saves nothing, but the dialog still closes below.
            if (myString.isNotBlank()) {
                // The category is stored as the ordinal of ECategory.My widened to Long, stamped
                // with the current time from getLongDateTime.
                val aRecord = MRecord(10, ECategory.My.ordinal.toLong(), myString, 0, 0, getLongDateTime())
                RecordHandler().addRecord(aRecord, mContext)
                refreshRecord()
            }
            dialog.dismiss()
        }
        alert.setNegativeButton(mContext.getString(R.string.BtnCancel)) { dialog, _ -> dialog.dismiss() }
        alert.show()
    }

    /**
     * Popup menu for More button.
     */
    private fun showPopup(v: View, mContext: Context) {
        PopupMenu(mContext, v).apply {
            inflate(R.menu.menu_more)
            // The Purchase entry appears only while isRegistered reports false.
            menu.findItem(R.id.MenuMorePurchase).isVisible = !isRegistered(mContext)
            setOnMenuItemClickListener { item ->
                handlePopupMenu(item, mContext)
            }
            show()
        }
    }

    /**
     * Returns true when a known item is handled and false for unknown ids. Purchase also returns
     * false after starting its activity.
     */
    private fun handlePopupMenu(item: MenuItem, mContext: Context): Boolean = when (item.itemId) {
        R.id.MenuMoreShare -> {
            val intentTitle = getString(R.string.ShareAllRecordTitle)
            val sortByName = mContext.getString(R.string.SortByPreferenceName)
            val sortBy = ESortBy.DateDesc.ordinal.toString()
            // The delegated property reads the saved sort order as a string and defaults to the
            // ordinal of DateDesc. A stored "0" selects ESortBy.values()[0] for the export below.
            val index by PreferenceTool(mContext, sortByName, sortBy)
            shareInfo(mContext, intentTitle, RecordHandler().exportRecord(mContext, ESortBy.values()[index.toInt()]))
            true
        }
        R.id.MenuMoreSetting -> {
            openPreferenceActivity()
            true
        }
        R.id.MenuMorePurchase -> {
            // newTask adds the new-task flag, as the start goes through a plain context rather
            // than the fragment.
            mContext.startActivity(mContext.intentFor<UIBuy>().newTask())
            false
        }
        R.id.MenuMoreRecommend -> {
            recommendAPP(mContext)
            true
        }
        R.id.MenuMoreAbout -> {
            mContext.startActivity(mContext.intentFor<UIAbout>().newTask())
            true
        }
        R.id.MenuMoreExit -> {
            // Closes the host activity; if the fragment is detached, activity is null and nothing
            // happens.
            activity?.finish()
            true
        }
        else -> false
    }

    private fun openPreferenceActivity() {
        val myIntent = Intent(mContext, UIPreference::class.java)
        // The request code comes from an integer resource, so a result check must compare against
        // the same resource.
        startActivityForResult(myIntent, mContext.getInteger(R.integer.PreferenceActivityResult))
    }

}
