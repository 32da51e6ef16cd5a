/*
 * Helpers around Anko's SQLite builder: two parse functions run a query and map every row through
 * a lambda, closing the cursor on each path, while small extensions clear a table, build pair
 * arrays and format stored Long values.
 */
package utility

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import info.dodata.clipboard.R
import java.text.DateFormat
import org.jetbrains.anko.db.MapRowParser
import org.jetbrains.anko.db.SelectQueryBuilder
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseOpt

/**
 * Adapts the lambda to Anko's MapRowParser so each row arrives as a column-name map.
 */
inline fun <T: Any> SelectQueryBuilder.parseList(crossinline parser: (Map<String, Any>) -> T): List<T> {
	val rowParser = object : MapRowParser<T> {
		override fun parseRow(columns: Map<String, Any>): T
		{
			return parser(columns)
		}
	}
	val cursor: Cursor = this.doExec()
	// Cursor is only Closeable from API 16 on
	return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		cursor.use { it.parseList(rowParser) }
	} else {
		// Before API 16 the cursor is closed in finally, so a parse failure still releases it.
		try {
			cursor.parseList(rowParser)
		} finally {
			try {
				cursor.close()
			} catch (e: Exception) {
				// close failures are ignored
			}
		}
	}
}

/**
 * Returns null when the query yields no row.
 */
inline fun <T: Any> SelectQueryBuilder.parseOpt(crossinline parser: (Map<String, Any>) -> T): T? {
	val rowParser = object : MapRowParser<T> {
		override fun parseRow(columns: Map<String, Any>): T
		{
			return parser(columns)
		}
	}
	val cursor: Cursor = this.doExec()
	// Cursor is only Closeable from API 16 on
	return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		cursor.use { it.parseOpt(rowParser) }
	} else {
		try {
			cursor.parseOpt(rowParser)
		} finally {
			try {
				cursor.close()
			} catch (e: Exception) {
				// close failures are ignored
			}
		}
	}
}

inline fun SQLiteDatabase.deleteTable(tableName: String) {
	execSQL("delete from $tableName")
}

/**
 * Any null value makes !! throw NullPointerException.
 */
inline fun <K, V: Any> Map<K, V?>.toVarargArray(): Array<out Pair<K, V>> = map({ Pair(it.key, it.value!!) }).toTypedArray()

fun Long.toDateString(): String = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(this)

/**
 * Only 0 maps to the No string; e.g. 2 or -1 both give Yes.
 */
fun Long.toBooleanString(mContext: Context): String = if(this == 0L) mContext.getString(R.string.LongToBooleanNo) else mContext.getString(R.string.LongToBooleanYes)
