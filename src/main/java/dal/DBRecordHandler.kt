/*
 * Stores, reads, sorts and trims records in one SQLite table through Anko's query builders,
 * working on MDBRecord objects built from and written back as column-to-value maps. Most methods
 * run inside mDBHelper.use. Records carry a category ordinal and favorite and protected flags.
 * These fields drive sorting, the trimming that follows each insert, and the bulk deletes.
 * setFavorite and moveDBRecordToMySaved both end in editDBRecord, so they share its update-by-id
 * behaviour.
 */
package dal

import android.content.Context
import info.dodata.clipboard.R
import model.DBRecordTable
import model.ECategory
import model.ESortBy
import model.MDBRecord
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.update
import utility.PreferenceTool
import utility.isDebug
import utility.parseList
import utility.parseOpt
import utility.toVarargArray

class DBRecordHandler(private val mDBHelper: DBRecordHelper = DBRecordHelper.instance,
                      private val tableName:String = DBRecordTable.TableNAME,
                      private val idField:String = DBRecordTable._ID) {


    fun getDBRecordByID(aID: Long): MDBRecord? = mDBHelper.use {
        select(tableName).whereSimple("$idField = ?", "$aID")
                .parseOpt { MDBRecord(HashMap(it)) }
    }

    fun getDBRecordByContent(content: String):MDBRecord? = mDBHelper.use {
        select(tableName).whereSimple("${DBRecordTable.Content} = ?", content)
                .parseOpt { MDBRecord(HashMap(it)) }

    }

    fun listAllDBRecord(aESortBy: ESortBy, aECategory: ECategory) : List<MDBRecord> {
        return mDBHelper.use {
            // The category filter is an ordinal interpolated into the SQL, and sorting happens in
            // memory afterwards.
            val records = select(tableName).whereArgs("${DBRecordTable.Category}=${aECategory.ordinal}")
                    .parseList { MDBRecord(HashMap(it)) }
            // Every branch puts favorites first, since isFavorite is compared descending, then
            // orders by content or createdDate in the requested direction.
            when (aESortBy) {
                ESortBy.NameAsc -> records.sortedWith(compareByDescending(MDBRecord::isFavorite).then(compareBy(MDBRecord::content)))
                ESortBy.NameDesc -> records.sortedWith(compareByDescending(MDBRecord::isFavorite).then(compareByDescending(MDBRecord::content)))
                ESortBy.DateAsc -> records.sortedWith(compareByDescending(MDBRecord::isFavorite).then(compareBy(MDBRecord::createdDate)))
                ESortBy.DateDesc -> records.sortedWith(compareByDescending(MDBRecord::isFavorite).then(compareByDescending(MDBRecord::createdDate)))
            }
        }
    }

    fun addDBRecord(aMDBRecord: MDBRecord, mContext: Context): Long = mDBHelper.use {
        // Dropping the id key lets the database assign a new row id. This mutates the caller's
        // record map.
        aMDBRecord.aMutableMap.remove(idField)
        val rowId = insert(tableName,*aMDBRecord.aMutableMap.toVarargArray())
        // The trim runs after every insert, so the newly inserted row itself competes for the kept
        // slots.
        deleteOldAndKeepLatest(mContext)
        rowId
    }

    fun moveDBRecordToMySaved(aMDBRecord: MDBRecord): Int  = mDBHelper.use {
        // Mutates the passed record before saving it by its existing _id.
        aMDBRecord.category = ECategory.My.ordinal.toLong()
        editDBRecord(aMDBRecord)
    }

    // Keeps only the top N records of each category (favorite and protected first, then newest) and deletes the rest
    fun deleteOldAndKeepLatest(mContext: Context): Int  = mDBHelper.use {
        val maxRecordCountName = mContext.getString(R.string.MaxRecordCountName)
        val maxRecordCountDefaultValue = mContext.getString(R.string.MaxRecordCountDefaultValue)
        val maxRecordCount by PreferenceTool(mContext, maxRecordCountName, maxRecordCountDefaultValue)

        // Debug builds keep 5 per category. Otherwise the preference string is parsed, and a
        // non-numeric value throws NumberFormatException.
        val top:Int = if(isDebug()) 5 else Integer.parseInt(maxRecordCount)
        // {TABLE_NAME} and {TOP} are filled from the named arguments. With top 5 and 8 rows in
        // category 0, the 5 best by favorite, protected, then newest survive and 3 are deleted.
        // Rows whose category is neither '0' nor '1' are never in the kept set, so they are all
        // deleted.
        delete(tableName, "$idField NOT IN ( SELECT $idField from (SELECT $idField FROM {TABLE_NAME} where category='0' ORDER BY isFavorite Desc, isProtected Desc, CreatedDate Desc LIMIT {TOP} ) UNION  SELECT $idField from (SELECT $idField FROM {TABLE_NAME} where category='1' ORDER BY isFavorite Desc, isProtected Desc, CreatedDate Desc LIMIT {TOP} ))",
                "TOP" to top, "TABLE_NAME" to tableName)
    }

    fun editDBRecord(aMDBRecord: MDBRecord)  : Int = mDBHelper.use {
        // Every map entry is written back, including unchanged columns, to the row matching the
        // record's _id.
        update(tableName, *aMDBRecord.aMutableMap.toVarargArray()).whereSimple("$idField = ?", "${aMDBRecord._id}").exec()
    }

    /**
     * Read-modify-write. An unknown id does nothing.
     */
    fun setFavorite(aID: Long, isFavorite: Long) {
        val dbRecordByID = getDBRecordByID(aID)
        if (dbRecordByID != null) {
            dbRecordByID.isFavorite = isFavorite
            editDBRecord(dbRecordByID)
        }

    }

    fun deleteDBRecord(aID: Long): Int =  mDBHelper.use {
            delete(tableName, "$idField = {idValue}", "idValue" to "$aID")
    }

    fun cleanDBAllExceptProtected() : Int = mDBHelper.use {
        // Applies across all categories and returns the deleted row count.
        delete(tableName, "${DBRecordTable.IsProtected} = {IsProtectedValue}", "IsProtectedValue" to "0")
    }

    fun cleanDBAllExceptFavorite(aECategory: ECategory): Int = mDBHelper.use {
        // Only non-favorite rows of the given category are removed.
        delete(tableName, "${DBRecordTable.IsFavorite} = {IsFavoriteValue} and ${DBRecordTable.Category}={CategoryValue}", "IsFavoriteValue" to "0","CategoryValue" to aECategory.ordinal.toString())
    }

    fun getMaxID(): Long {
        // Stays 0 if the database cannot be obtained.
        var maxId : Long = 0
        mDBHelper?.let {
            it.writableDatabase?.let {
                // Uses the fixed table name and id column, not this instance's tableName and
                // idField.
                it.select(DBRecordTable.TableNAME, "MAX(${DBRecordTable._ID}) as maxId").exec {
                    moveToNext()
                    val maxIdIndex= getColumnIndex("maxId")
                    maxId = getLong(maxIdIndex)
                }
            }
        }

        return maxId
    }
}
