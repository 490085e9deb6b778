/*
 * One shop amenity, a name plus a URL, mapped by Gson.
 */
package kr.jalvavia.flier_customer_android.models

class Amenities {
    var name: String = ""
    var url: String = ""
}
