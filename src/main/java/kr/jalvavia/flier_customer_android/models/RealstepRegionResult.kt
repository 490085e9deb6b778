/*
 * Holds two lists of named points, region and sub_region; either stays null when its key is
 * missing.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class RealstepRegionResult {
    var region: ArrayList<RegionPoint>? = null
    @SerializedName("sub_region")
    var subRegion: ArrayList<RegionPoint>? = null
}
