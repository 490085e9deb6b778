/*
 * Names one point and keeps its latitude and longitude as strings, not numbers.
 */
package kr.jalvavia.flier_customer_android.models

class RegionPoint {
    var name: String = ""
    var lat: String = ""
    var lng: String = ""
}
