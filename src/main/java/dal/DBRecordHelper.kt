/*
 * Creates and upgrades the SQLite database for records through Anko's ManagedSQLiteOpenHelper,
 * with column names taken from DBRecordTable. onCreate builds the table. onUpgrade drops the table
 * and then calls onCreate. A lazy companion instance opens the helper with UIApp.instance as its
 * context.
 */
package dal

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import model.DBRecordTable
import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.DEFAULT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.NOT_NULL
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.dropTable
import ui.UIApp

class DBRecordHelper(mContext: Context = UIApp.instance)
    : ManagedSQLiteOpenHelper(mContext, DB_NAME, null, DB_VERSION) {
    companion object {
        const val DB_NAME = "record.db"
        /**
         * If this value differs from the version of an existing database, onUpgrade runs and
         * deletes every stored record.
         */
        const val DB_VERSION = 6

        /**
         * This is built on first access, so UIApp.instance must already be set at that point.
         */
        val instance: DBRecordHelper by lazy {
            DBRecordHelper()
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        // The true flag adds IF NOT EXISTS, so this call leaves an existing table unchanged.
        db.createTable(DBRecordTable.TableNAME, true,
                DBRecordTable._ID to (INTEGER + PRIMARY_KEY + AUTOINCREMENT),
                DBRecordTable.Category to (INTEGER),
                DBRecordTable.Content to (TEXT + NOT_NULL),
                DBRecordTable.IsFavorite to (INTEGER + DEFAULT("0")),
                DBRecordTable.IsProtected to (INTEGER + DEFAULT("0")),
                DBRecordTable.CreatedDate to INTEGER)
    }

    // Existing records are discarded and the table is recreated on any version change
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // The drop has to come first, because onCreate's IF NOT EXISTS would otherwise keep the
        // old schema.
        db.dropTable(DBRecordTable.TableNAME, true)
        onCreate(db)
    }
}
