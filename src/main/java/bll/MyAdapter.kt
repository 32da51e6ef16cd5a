/*
 * Lists the records of category My in a RecyclerView, ordered by a sort choice kept in
 * preferences, and gives each row copy, favorite, delete, edit and share actions. initListMy fills
 * mListMy through RecordHandler, and the adapter methods read only that list. Every action that
 * changes data first writes through RecordHandler, then calls refreshData to reload the whole list
 * and redraw all rows. editRecord depends on mLayoutInflater, which exists only after
 * onCreateViewHolder has run at least once.
 */
package bll

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import info.dodata.clipboard.R

import model.ECategory
import model.ESortBy
import model.MRecord

import org.jetbrains.anko.alert
import org.jetbrains.anko.noButton
import org.jetbrains.anko.yesButton

import utility.PreferenceTool
import utility.isTrue
import utility.shareInfo

class MyAdapter(val mContext: Context) : RecyclerView.Adapter<MyAdapter.MyViewHolder>() {
    /**
     * Assigned only in onCreateViewHolder and read only by editRecord.
     */
    private lateinit var mLayoutInflater: LayoutInflater
    /**
     * Replaced as a whole on every reload, so item positions refer to the latest query result.
     */
    private lateinit var mListMy: List<MRecord>

    init {
        // Loads the list during construction so getItemCount has data before the first layout.
        initListMy()
    }

    private fun initListMy() {
        // Sort order is stored in preferences as the ordinal of ESortBy
        val index: String by PreferenceTool(mContext, mContext.getString(R.string.SortByPreferenceName), ESortBy.DateDesc.ordinal.toString())
        // A stored value such as "0" becomes ESortBy.values()[0]. A non-numeric or out-of-range
        // value throws here.
        mListMy = RecordHandler().listAllRecord(ESortBy.values()[index.toInt()], ECategory.My)
    }

    fun refreshData() {
        initListMy()
        // Refreshes every row without a per-item diff, since the reloaded list may differ in size
        // and order.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        mLayoutInflater = LayoutInflater.from(parent.context)
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recyclerview_my, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindItems(mListMy[position])
    }

    override fun getItemCount(): Int {
        return mListMy.size;
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(aMRecord: MRecord) {
            itemView.findViewById<TextView>(R.id.tvSubject).text = aMRecord.content;
            itemView.findViewById<TextView>(R.id.tvSubject).setOnClickListener { copyToClipboard(mContext, aMRecord.content) }

            // Captured at bind time, so the click handler below flips the state shown on screen.
            // Because refreshData rebinds the row, the next click sees the new value.
            val isFavorite = aMRecord.isFavorite.isTrue()
            if (isFavorite) {
                val img: Bitmap = BitmapFactory.decodeResource(itemView.resources, R.drawable.favorite_yes)
                itemView.findViewById<ImageView>(R.id.imageViewFavorite).setImageBitmap(img)
            } else {
                val img: Bitmap = BitmapFactory.decodeResource(itemView.resources, R.drawable.favorite_no)
                itemView.findViewById<ImageView>(R.id.imageViewFavorite).setImageBitmap(img)
            }
            // Toggle the favorite flag and reload the list
            itemView.findViewById<ImageView>(R.id.imageViewFavorite).setOnClickListener {
                // A row shown as favorite writes 0 and any other row writes 1.
                val isFavoriteToSave = if (isFavorite) 0 else 1
                RecordHandler().setFavorite(aMRecord._id, isFavoriteToSave.toLong())
                refreshData()
            }
            // Passes the row view's context, and showPopup uses that instead of the adapter's
            // mContext.
            itemView.findViewById<ImageView>(R.id.imageViewMenu).setOnClickListener { v -> showPopup(v, itemView.context) }
        }

        fun showPopup(v: View, mContext: Context) {
            val popup = PopupMenu(mContext, v)
            popup.inflate(R.menu.menu_popup_my)
            popup.setOnMenuItemClickListener { item -> handlePopupMenu(item, mContext) }
            popup.show()
        }

        fun handlePopupMenu(item: MenuItem, mContext: Context): Boolean {
            // Returning true marks the item as handled. Share falls through to return false after
            // it shares the record.
            when (item.getItemId()) {
                R.id.PopupMyCopy -> {
                    copyToClipboard(mContext, currentMRecord().content)
                    return true
                }
                R.id.PopupMyDelete -> {
                    mContext.alert(mContext.getString(R.string.DialogDeleteSingle), mContext.getString(R.string.DialogDeleteTitle)) {
                        yesButton {
                            // The row is resolved when Yes is pressed, using the holder's position
                            // at that moment.
                            RecordHandler().deleteRecord(currentMRecord()._id)
                            refreshData()
                        }
                        noButton { }
                    }.show()
                    return true
                }
                R.id.PopupMyEdit -> {
                    editRecord()
                    return true
                }
                R.id.PopupMyShare -> {
                    shareInfo(mContext, mContext.getString(R.string.ShareSingleRecordTitle), currentMRecord().content)
                }
            }

            return false;
        }

        protected fun currentMRecord(): MRecord {
            // Reads by the holder's current adapter position, not the record given to bindItems,
            // so the result follows the list as it is when called.
            return mListMy[adapterPosition];
        }

        /**
         * Uses the adapter's mContext, not a context passed in like the other menu handlers.
         */
        private fun editRecord() {

            val alertDialogBuilder = AlertDialog.Builder(mContext);
            alertDialogBuilder.setTitle(mContext.getString(R.string.EditItemTitle));
            val promptsView = mLayoutInflater.inflate(R.layout.alert_dialog_for_edit, null);
            val userInput = promptsView.findViewById<EditText>(R.id.editText);
            userInput.setText(currentMRecord().content);
            alertDialogBuilder.setView(promptsView);
            alertDialogBuilder
                    .setPositiveButton(mContext.getString(R.string.BtnSave), { dialog, id ->
                        val catalogItem = userInput.getText().toString();
                        // Empty or whitespace-only input saves nothing, but the dialog is still
                        // dismissed.
                        if (!catalogItem.isBlank()) {
                            // Changes the record object inside mListMy in place before it is
                            // written and the list is reloaded.
                            currentMRecord().content = catalogItem;
                            RecordHandler().editRecord(currentMRecord());
                            refreshData();
                        }
                        dialog.dismiss();
                    })
                    .setNegativeButton(mContext.getString(R.string.BtnCancel), { dialog, id -> dialog.dismiss() });
            val alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }


    }
}
