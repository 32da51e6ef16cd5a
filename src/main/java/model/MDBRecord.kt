/*
 * Stores a record's six fields in a mutable map. Each property reads and writes the entry keyed by
 * its own name, and these names match the column strings in DBRecordTable.
 */
package model

class MDBRecord(val aMutableMap: MutableMap<String, Any>) {
    /**
     * Reading any of these properties while its key is absent from the map throws
     * NoSuchElementException.
     */
    var _id: Long by aMutableMap
    var category: Long by aMutableMap
    var content: String by aMutableMap
    var isFavorite: Long by aMutableMap
    var isProtected: Long by aMutableMap
    var createdDate: Long by aMutableMap

    constructor(_id: Long,
                category: Long,
                content: String,
                isFavorite: Long,
                isProtected: Long,
                createdDate: Long
    ) : this(HashMap()) {
        this._id = _id
        this.category = category
        this.content = content
        this.isFavorite = isFavorite
        this.isProtected = isProtected
        this.createdDate = createdDate
    }
}
