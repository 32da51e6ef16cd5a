/*
 * Holds the table name and the column names shared by the schema and the record map keys.
 */
package model

object DBRecordTable {
    val TableNAME = "RecordTable"
    val _ID = "_id"
    val Category = "category"
    val Content = "content"
    val IsFavorite = "isFavorite"
    val IsProtected = "isProtected"
    val CreatedDate = "createdDate"
}
