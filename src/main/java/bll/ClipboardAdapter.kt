/*
 * Shows the records stored under ECategory.Clipboard as RecyclerView rows, in the order picked by
 * a saved sort preference. Each row shows the text, a favourite icon and a popup menu. Tapping the
 * text copies it. The favourite toggle, delete, move and edit actions write through RecordHandler
 * and then call refreshData, which reloads the whole list and redraws every row. The popup actions
 * find their record by the holder's current adapter position, not by the record the row was bound
 * to.
 */
package bll

import android.content.Context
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

class ClipboardAdapter(val mContext: Context)
		: RecyclerView.Adapter<ClipboardAdapter.MyViewHolder>() {
	
	private lateinit var mLayoutInflater: LayoutInflater
	private lateinit var mListClipboard: List<MRecord>
	
	
	init {
		initListClipboard()
	}
	
	private fun initListClipboard() {
		// The preference holds an ESortBy ordinal as text, so the default is DateDesc.ordinal
		// turned into a string, and toInt indexes back into ESortBy.values().
		val sortBy: String by PreferenceTool(mContext,
		                                     mContext.getString(R.string.SortByPreferenceName),
		                                     ESortBy.DateDesc.ordinal.toString())
		mListClipboard = RecordHandler().listAllRecord(ESortBy.values()[sortBy.toInt()],
		                                               ECategory.Clipboard)
	}
	
	/**
	 * Rather than patching one row, it reloads everything from storage, so positions can shift and
	 * notifyDataSetChanged has to rebind all rows.
	 */
	fun refreshData() {
		initListClipboard()
		notifyDataSetChanged()
	}
	
	override	fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
		// editRecord inflates its dialog with this field, so it is only set once at least one
		// holder has been created.
		mLayoutInflater = LayoutInflater.from(parent.context)
		val v = LayoutInflater.from(parent.context).inflate(R.layout.item_recyclerview_clipboard,
		                                               parent, false)
		return MyViewHolder(v)
	}
	
	override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
		return holder.bindItems(mListClipboard[position])
	}
	
	override fun getItemCount() = mListClipboard.size
	
	inner	class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		
		fun bindItems(aMRecord: MRecord) {
			itemView.findViewById<TextView>(R.id.tvSubject).text = aMRecord.content
			itemView.findViewById<TextView>(R.id.tvSubject).setOnClickListener {
				copyToClipboard(mContext, aMRecord.content)}
			// Captured when the row is bound: the click writes the opposite value (true gives 0L,
			// false gives 1L) and refreshData rebinds the row with the new icon.
			var isFavorite = aMRecord.isFavorite.isTrue()
			if (isFavorite) itemView.findViewById<ImageView>(R.id.imageViewFavorite)
					.setImageBitmap(BitmapFactory.decodeResource(itemView.resources,
					                                            R.drawable.favorite_yes))
			else itemView.findViewById<ImageView>(R.id.imageViewFavorite)
					.setImageBitmap(BitmapFactory.decodeResource(itemView.resources,
					                                            R.drawable.favorite_no))
			itemView.findViewById<ImageView>(R.id.imageViewFavorite).setOnClickListener {
				RecordHandler().setFavorite(aMRecord._id, if (isFavorite) 0L else 1L)
				refreshData()
			}
			itemView.findViewById<ImageView>(R.id.imageViewMenu).setOnClickListener { showPopup(it, itemView.context)}
		}
		
		/**
		 * Reads the record at the click-time position, so after a reload it refers to whatever
		 * record now sits in this row.
		 */
		private fun currentMRecord() = mListClipboard[adapterPosition]
		
		private fun showPopup(v: View, mContext: Context) {
			val popup = PopupMenu(mContext, v)
			popup.inflate(R.menu.menu_popup_clipboard)
			popup.setOnMenuItemClickListener { handlePopupMenu(it, mContext)}
			popup.show()
		}
		
		/**
		 * Share returns false. Copy, edit, delete and move return true. Unknown items return
		 * false.
		 */
		private fun handlePopupMenu(item: MenuItem, mContext: Context): Boolean {
			return when (item.itemId) {
				R.id.PopupClipboardShare -> {
					shareInfo(mContext, mContext.getString(R.string.ShareSingleRecordTitle),
					          currentMRecord().content)
					false
				}
				R.id.PopupClipboardCopy -> {
					copyToClipboard(mContext, currentMRecord().content)
					true
				}
				R.id.PopupClipboardEdit -> {
					editRecord()
					true
				}
				R.id.PopupClipboardDelete -> {
					// The record is deleted and the list reloaded only on the yes button; no just
					// closes the dialog.
					mContext.alert(mContext.getString(R.string.DialogDeleteSingle),
					               mContext.getString(R.string.DialogDeleteTitle)) {
						yesButton {
							RecordHandler().deleteRecord(currentMRecord()._id)
							refreshData()
						}
						noButton {}
					}.show()
					true
				}
				R.id.PopupClipboardMove -> {
					RecordHandler().moveDBRecordToMySaved(currentMRecord())
					// Reloading lists only ECategory.Clipboard records again.
					refreshData()
					true
				}
				else -> false
			}
		}
		
		private fun editRecord() {
			val mBuilder = AlertDialog.Builder(mContext)
			mBuilder.setTitle(mContext.getString(R.string.EditItemTitle))
			val mView = mLayoutInflater.inflate(R.layout.alert_dialog_for_edit, null)
			val etInput = mView.findViewById<EditText>(R.id.editText)
			etInput.setText(currentMRecord().content)
			mBuilder.setView(mView)
			mBuilder.setPositiveButton(mContext.getString(R.string.BtnSave)) { dialog, _ ->
				val newContent = etInput.text.toString()
				// Blank or whitespace-only input leaves the record unchanged, but the dialog is
				// still dismissed.
				if (!newContent.isBlank()) {
					// Updates the in-memory record first, so editRecord receives the new content
					// with the same _id.
					currentMRecord().content = newContent
					RecordHandler().editRecord(currentMRecord())
					refreshData()
				}
				dialog.dismiss()
			}
			mBuilder.setNegativeButton(mContext.getString(R.string.BtnCancel)) { dialog, _ ->
				dialog.dismiss()
			}
			mBuilder.show()
		}
	}
	
}
