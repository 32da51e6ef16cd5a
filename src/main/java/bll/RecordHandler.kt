/*
 * Bridges the DBRecordHandler storage layer and the MRecord model, using DBConverter to turn
 * stored records into MRecord and back. Both collaborators can be passed to the constructor and
 * otherwise get default instances. Reads fetch database records and map each one to an MRecord.
 * Writes convert the MRecord first and then delegate. setIsProtected and setIsFavorite read the
 * record by ID, change one flag and write the whole record back through editRecord. exportRecord
 * builds a plain-text dump of both categories, and copyToClipboard writes straight to the system
 * clipboard.
 */
package bll

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import dal.DBConverter
import dal.DBRecordHandler
import info.dodata.clipboard.R
import model.ECategory
import model.ESortBy
import model.MRecord

/**
 * 类描述：     处理DB Record 类
 */
class RecordHandler(private val mDBHandle: DBRecordHandler = DBRecordHandler(),
                    private val mDBConverter: DBConverter = DBConverter()) {

    fun getRecordByID(aID: Long): MRecord? {
        val dbRecord = mDBHandle.getDBRecordByID(aID)
        // Conversion runs only when the lookup found a record; an unknown ID returns null.
        return dbRecord?.let { mDBConverter.toMRecord(dbRecord) }
    }

    fun listAllRecord(aESortBy: ESortBy, aECategory: ECategory): List<MRecord> {
        // Sorting and category filtering happen in the DB layer, and map keeps that order.
        return mDBHandle.listAllDBRecord(aESortBy, aECategory).map { mDBConverter.toMRecord(it) }
    }

    fun copyToClipboard(mContext: Context, mText: String) {
        //设置到系统剪贴板
        val manager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Replaces the current primary clip with a plain-text clip carrying this label.
        manager.setPrimaryClip(ClipData.newPlainText("myLable", mText))
    }

    fun addRecord(aMRecord: MRecord, mContext: Context): Long {
        // Deduplicates by exact content: if a record with the same content exists, its _id is
        // returned and nothing is inserted.
        mDBHandle.getDBRecordByContent(aMRecord.content)?.let { return it._id }
        return mDBHandle.addDBRecord(mDBConverter.toMDBRecord(aMRecord), mContext)
    }

    fun moveDBRecordToMySaved(aMRecord: MRecord) {
        mDBHandle.moveDBRecordToMySaved(mDBConverter.toMDBRecord(aMRecord))
    }

    fun editRecord(aMRecord: MRecord) {
        mDBHandle.editDBRecord(mDBConverter.toMDBRecord(aMRecord))
    }

    /**
     * Passes the Long straight through, unlike setIsFavorite, which converts a Boolean and
     * rewrites the whole record.
     */
    fun setFavorite(aID: Long, isFavorite: Long) {
        mDBHandle.setFavorite(aID, isFavorite)
    }

    fun setIsProtected(aID: Long, isProtected: Boolean) {
        // Read-modify-write: an unknown ID is silently ignored, and all other fields are written
        // back as they were read.
        val dbRecord = getRecordByID(aID)
        dbRecord?.let {
            it.isProtected = getLongOfBoolean(isProtected)
            editRecord(it)
        }
    }

    fun setIsFavorite(aID: Long, isFavorite: Boolean) {
        val dbRecord = getRecordByID(aID)
        dbRecord?.let {
            it.isFavorite = getLongOfBoolean(isFavorite)
            editRecord(it)
        }
    }

    fun deleteRecord(aID: Long) {
        mDBHandle.deleteDBRecord(aID)
    }

    fun cleanAllExceptProtected() {
        mDBHandle.cleanDBAllExceptProtected()
    }

    fun cleanAllExceptFavorite(aECategory: ECategory) {
        // Scoped to one category, whereas cleanAllExceptProtected takes no category.
        mDBHandle.cleanDBAllExceptFavorite(aECategory)
    }

    /**
     * Clipboard records come first, then My; a section appears only when it has records. Example:
     * Clipboard [a, b] and My [c] give Category0, a, b, a blank line, Category1, c, each ending in
     * a separator; two empty lists give "".
     */
    fun exportRecord(mContext: Context, aESortBy: ESortBy): String {
        val dbRecordClipboard = mDBHandle.listAllDBRecord(aESortBy, ECategory.Clipboard)
        val dbRecordMy = mDBHandle.listAllDBRecord(aESortBy, ECategory.My)

        val stringBuilder = StringBuilder()
        val lineSeparator = System.lineSeparator()
        if (dbRecordClipboard.isNotEmpty()) {
            stringBuilder.append(mContext.getString(R.string.Category0)).append(lineSeparator)
            for (it in dbRecordClipboard) {
                stringBuilder.append(it.content).append(lineSeparator)
            }
        }
        if (dbRecordMy.isNotEmpty()) {
            stringBuilder.append(lineSeparator)
            stringBuilder.append(mContext.getString(R.string.Category1)).append(lineSeparator)
            for (it in dbRecordMy) {
                stringBuilder.append(it.content).append(lineSeparator)
            }
        }
        return stringBuilder.toString()
    }

    fun getCategoryName(mContext: Context,index:Long):String{
        // index is an ECategory ordinal; a value outside values() throws
        // ArrayIndexOutOfBoundsException. The when covers both constants, so it needs no else.
        return when (ECategory.values()[index.toInt()]) {
            ECategory.Clipboard -> {
                mContext.getString(R.string.Category0)
            }
            ECategory.My -> {
                mContext.getString(R.string.Category1)
            }
        }
    }
    fun getMaxID():Long{
        return mDBHandle.getMaxID()
    }
    fun getLongOfBoolean(aBool: Boolean): Long {
        // Maps true to 1 and false to 0 for the Long flag fields of MRecord.
        return if (aBool) 1 else 0
    }
}
