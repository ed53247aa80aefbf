/*
 * Holds a pass holder's number, region, name, birth year and optional expiry.
 */
package cz.syrerio.app.service.model.custom

import java.util.Date

data class SeniorPasData(
    val number: String,
    val region: Int,
    val regionName: String,
    val firstname: String,
    val surname: String,
    val birthYear: Int,
    val validTo: Date?
){
    /**
     * Joins with one space, even if a part is empty.
     */
    fun getFullName(): String  = firstname + " " + surname

}
