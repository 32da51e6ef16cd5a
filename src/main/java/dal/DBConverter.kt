/*
 * Copies the six record fields, in one fixed order, between the map-backed MDBRecord and the
 * MRecord data class, one method for each direction.
 */
package dal

import model.MDBRecord
import model.MRecord

class DBConverter {
    fun toMDBRecord(aMRecord: MRecord): MDBRecord {
        // Goes through MDBRecord's six-argument constructor, which fills a new HashMap.
        return MDBRecord(
                aMRecord._id,
                aMRecord.category,
                aMRecord.content,
                aMRecord.isFavorite,
                aMRecord.isProtected,
                aMRecord.createdDate)
    }

    fun toMRecord(aMDBRecord: MDBRecord): MRecord {
        return MRecord(
                aMDBRecord._id,
                aMDBRecord.category,
                aMDBRecord.content,
                aMDBRecord.isFavorite,
                aMDBRecord.isProtected,
                aMDBRecord.createdDate
        )
    }
}
