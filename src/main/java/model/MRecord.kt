/*
 * Holds the same six record fields as a data class, which gives value equality, copy and toString.
 */
package model

data class MRecord(var _id: Long,
                   var category: Long,
                   var content: String,
                   var isFavorite: Long,
                   var isProtected: Long,
                   var createdDate: Long)
