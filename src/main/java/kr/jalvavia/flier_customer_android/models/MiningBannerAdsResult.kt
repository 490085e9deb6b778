/*
 * Holds a nullable array of image URLs read from the image_urls key.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

class MiningBannerAdsResult {
    @SerializedName("image_urls")
    var imageUrls: Array<String>? = null
}
