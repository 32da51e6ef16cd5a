// Stand-in for Anko SQLite (org.jetbrains.anko:anko-sqlite), which no registry here serves: only the
// members this app calls, doing the real work on android.database.sqlite.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class SqlType(private val definition: String) {
    operator fun plus(other: SqlType) = SqlType("$definition ${other.definition}")
    override fun toString() = definition
}

val INTEGER = SqlType("INTEGER")
val TEXT = SqlType("TEXT")
val PRIMARY_KEY = SqlType("PRIMARY KEY")
val AUTOINCREMENT = SqlType("AUTOINCREMENT")
val NOT_NULL = SqlType("NOT NULL")
fun DEFAULT(value: String) = SqlType("DEFAULT $value")

abstract class ManagedSQLiteOpenHelper(ctx: Context, name: String?, factory: SQLiteDatabase.CursorFactory?,
                                       version: Int) : SQLiteOpenHelper(ctx, name, factory, version) {
    // Unlike Anko, which counts nested calls and closes the database when the outermost one ends,
    // this leaves the database open.
    @Synchronized
    fun <T> use(f: SQLiteDatabase.() -> T): T = writableDatabase.f()
}

interface MapRowParser<out T> {
    fun parseRow(columns: Map<String, Any>): T
}

private fun quoted(identifier: String) = "\"${identifier.replace("\"", "\"\"")}\""

private val identifierSlot = Regex("(?i)\\b(from|into|update|join|table)\\s*$")

/**
 * Fills each {name} slot of [sql] from [args]: a slot where SQL wants a table takes the quoted
 * name, any other slot becomes a parameter, whose values come back in order.
 */
private fun fillSlots(sql: String, args: Array<out Pair<String, Any>>): Pair<String, List<Any>> {
    val values = ArrayList<Any>()
    val filled = Regex("\\{(\\w+)}").replace(sql) { slot ->
        val value = args.first { it.first == slot.groupValues[1] }.second
        if (identifierSlot.containsMatchIn(sql.substring(0, slot.range.first))) quoted(value.toString())
        else "?".also { values.add(value) }
    }
    return filled to values
}

/**
 * Only a Long stays a number here, and every other value is put as its string. Anko puts Int,
 * Boolean, Double and the like as typed values.
 */
private fun Array<out Pair<String, Any?>>.toContentValues() = ContentValues().also { row ->
    forEach { (key, value) -> if (value is Long) row.put(key, value) else row.put(key, value?.toString()) }
}

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false,
                               vararg columns: Pair<String, SqlType>) {
    val definitions = columns.joinToString { "${quoted(it.first)} ${it.second}" }
    execSQL("CREATE TABLE ${if (ifNotExists) "IF NOT EXISTS " else ""}${quoted(tableName)} ($definitions)")
}

fun SQLiteDatabase.dropTable(tableName: String, ifExists: Boolean = false) =
        execSQL("DROP TABLE ${if (ifExists) "IF EXISTS " else ""}${quoted(tableName)}")

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long =
        insert(tableName, null, values.toContentValues())

fun SQLiteDatabase.delete(tableName: String, whereClause: String = "", vararg args: Pair<String, Any>): Int {
    val (where, values) = fillSlots(whereClause, args)
    val statement = compileStatement("DELETE FROM ${quoted(tableName)}" + if (where.isEmpty()) "" else " WHERE $where")
    values.forEachIndexed { i, value ->
        if (value is Number) statement.bindLong(i + 1, value.toLong()) else statement.bindString(i + 1, value.toString())
    }
    return statement.use { it.executeUpdateDelete() }
}

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>) =
        UpdateQueryBuilder(this, tableName, values)

class UpdateQueryBuilder(private val db: SQLiteDatabase, private val tableName: String,
                         private val values: Array<out Pair<String, Any?>>) {
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null

    fun whereSimple(select: String, vararg args: String) = apply {
        selection = select
        selectionArgs = arrayOf(*args)
    }

    fun exec(): Int = db.update(tableName, values.toContentValues(), selection, selectionArgs)
}

fun SQLiteDatabase.select(tableName: String, vararg columns: String) = SelectQueryBuilder(this, tableName, columns)

class SelectQueryBuilder(private val db: SQLiteDatabase, private val tableName: String,
                         private val columns: Array<out String>) {
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null

    fun whereSimple(select: String, vararg args: String) = apply {
        selection = select
        selectionArgs = arrayOf(*args)
    }

    fun whereArgs(select: String, vararg args: Pair<String, Any>) = apply {
        val (where, values) = fillSlots(select, args)
        selection = where
        selectionArgs = values.map { it.toString() }.toTypedArray()
    }

    fun doExec(): Cursor = db.query(tableName, if (columns.isEmpty()) null else arrayOf(*columns),
                                    selection, selectionArgs, null, null, null)

    fun <T> exec(f: Cursor.() -> T): T = doExec().use(f)
}

/**
 * Null, float and blob columns are left out of the map, while Anko gives null, a Double or a
 * ByteArray for them.
 */
private fun Cursor.readRow(): Map<String, Any> = (0 until columnCount).mapNotNull { i ->
    when (getType(i)) {
        Cursor.FIELD_TYPE_INTEGER -> getLong(i)
        Cursor.FIELD_TYPE_STRING -> getString(i)
        else -> null
    }?.let { getColumnName(i) to it }
}.toMap()

/**
 * Unlike Anko, the cursor is not closed after it is read.
 */
fun <T : Any> Cursor.parseList(parser: MapRowParser<T>): List<T> {
    val rows = ArrayList<T>()
    while (moveToNext()) rows.add(parser.parseRow(readRow()))
    return rows
}

/** The first row, or null when there is none. */
fun <T : Any> Cursor.parseOpt(parser: MapRowParser<T>): T? = if (moveToFirst()) parser.parseRow(readRow()) else null
